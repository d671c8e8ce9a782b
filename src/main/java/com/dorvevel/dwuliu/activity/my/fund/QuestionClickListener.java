package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;

/**
 * 支付运费页的“常见问题”：同账户余额页一样打开常见问题网页。
 */
class QuestionClickListener implements View.OnClickListener {

	private final PayTheFreightMoneyActivity activity;

	QuestionClickListener(PayTheFreightMoneyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MyWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("URL", "http://www.freight-app.example/webApp/cjwt.html");
		bundle.putString("TITLE", activity.getResources().getString(R.string.always_question));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}

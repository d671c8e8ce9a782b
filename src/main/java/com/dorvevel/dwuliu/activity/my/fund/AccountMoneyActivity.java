/*
 * Shows the account balance and leads to the top-up, withdrawal and common-questions screens. The
 * balance is requested through HttpUtilNew.pay with a path and the name "AccountMoneyActivity",
 * and the value is taken back in the subscriber whose tag is that same path followed by that same
 * name. Registration with EventBus in onCreate and unregistration in onDestroy bracket every
 * request made in onResume.
 */
package com.dorvevel.dwuliu.activity.my.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 账户余额
 * 
 */
public class AccountMoneyActivity extends BaseActivity implements
		View.OnClickListener {
	private Button top_up_btn, withdrawal_btn;
	private TextView question_tv, tv_account_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_money);
		EventBus.getDefault().register(this);
		initView();
		
		
	}

	private void initView() {
		tv_account_money = (TextView) findViewById(R.id.tv_account_money);
		top_up_btn = (Button) findViewById(R.id.top_up_btn);
		withdrawal_btn = (Button) findViewById(R.id.withdrawal_btn);
		question_tv = (TextView) findViewById(R.id.question_tv);
		top_up_btn.setOnClickListener(this);
		withdrawal_btn.setOnClickListener(this);
		question_tv.setOnClickListener(this);

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		// Sent on every resume rather than once in onCreate, so returning from top-up or
		// withdrawal shows a fresh balance. The path and the last argument together match the
		// subscriber tag below, so changing either here means changing the tag as well.
		HttpUtilNew.getInstance().pay(params, context,
				"/openapi2/pay_get_accountbalance/", "AccountMoneyActivity");

	}

	/**
	 * String.valueOf turns a missing account_balance key into the text "null", which is then shown
	 * after the currency sign.
	 */
	@Subscriber(tag = "/openapi2/pay_get_accountbalance/AccountMoneyActivity")
	private void updateServerInfo(Map<String, Object> response) {
		// 账户余额 获取成功！
		refreshUI(String.valueOf(response.get("account_balance")));

	}

	/**
	 * 用自己的点击事件 back
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	private void refreshUI(String accountMoney) {
		tv_account_money.setText("￥" + accountMoney);

	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so the subscriber is no longer called once the views are being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_up_btn) {// 充值
			Intent intent = new Intent(this, TopUpActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.withdrawal_btn) {// 提现

			Intent intent = new Intent(this, WithDrawalActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.question_tv) {// 常见问题
			Intent intent = new Intent(this, MyWebView.class);
			Bundle bundle = new Bundle();
			//常见问题--对外网页 
			bundle.putString("URL", "http://www.freight-app.example/webApp/cjwt.html");
			bundle.putString("TITLE",  getResources().getString(R.string.always_question));
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	 
}

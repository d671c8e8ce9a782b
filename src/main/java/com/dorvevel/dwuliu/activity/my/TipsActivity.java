package com.dorvevel.dwuliu.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;

/**
 * 选择身份成功后的提示页：显示刚保存的姓名和身份，点“进入首页”打开主界面。
 */
public class TipsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		TextView tvWelcome = (TextView) findViewById(R.id.tv_tips_welcome);
		TextView tvIdentity = (TextView) findViewById(R.id.tv_tips_identity);
		tvWelcome.setText("欢迎您，" + SharedPreferencesUtil.getMyUserName(this));
		tvIdentity.setText("您的身份：" + SharedPreferencesUtil.getMyUserIdentity(this));
	}

	public void onClickStart(View view) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

package com.dorvevel.dwuliu.activity;

import android.os.Bundle;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseFragmentActivity;

/**
 * 登录界面：布局activity_login里放着登录页LoginFragment(手机号+短信验证码登录)，
 * 登录成功后由LoginFragment打开主界面或选择身份界面并关闭本界面。
 */
public class LoginActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
}

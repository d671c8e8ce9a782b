package com.dorvevel.dwuliu.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvevel.dwuliu.utils.AppManager;

/**
 * 带 Fragment 的界面基类（support-v4）。和 BaseActivity 一样，创建时加入应用的Activity栈
 * （退出登录时一起关闭），销毁时移出。
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}

/*
 * Base activity that adds each instance to AppManager, reports page start and end to Umeng
 * analytics on resume and pause, and listens for a UI-refresh broadcast. The receiver is
 * registered in onCreate and removed in onDestroy. A matching broadcast calls receiveMessage(0,
 * null), which does nothing here and is meant to be overridden. It also offers toast, keyboard and
 * network-check helpers.
 */
package com.dorvevel.dwuliu.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.utils.AppManager;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.ToastUtil;

public class BroadCastBaseActivity extends Activity {

	protected Context context = null;
	protected MessageConverter converter = new JsonMessageConverter();
	/**
	 * Simple name of the runtime subclass, e.g. a.b.MainActivity gives MainActivity.
	 */
	protected String TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
	protected NotificationManager notificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		AppManager.getAppManager().addActivity(this);
		regReceiver();
	}

	public void myToast(String info){
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}
	public void myToast(int strid){
		Toast.makeText(this, strid, Toast.LENGTH_LONG).show();
	}

	public boolean bShowNetWorkOk() {
		boolean bok = true;
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context,context.getString(R.string.net_err));
			bok = false;
		}
		return bok;
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns early when the window keeps the keyboard hidden by default or nothing has focus,
		// since hiding needs the focused view's window token.
		if ((getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				|| (this.getCurrentFocus() == null))
			return;
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Set by regReceiver so unregReceiver unregisters only a receiver that was registered.
	 */
	boolean bRegFlag = false;

	@Override
	protected void onResume() {
		super.onResume();
		String contextString = getRunningActivityName();
		addResumeUmeng(contextString);

	}

	@Override
	protected void onPause() {
		super.onPause();

		String contextString = getRunningActivityName();
		addPauseUmeng(contextString);
	}

	/**
	 * Takes the text between the last dot and the @ of the context's toString, e.g.
	 * a.b.MainActivity@1f2e gives MainActivity; empty when context is unset.
	 */
	protected String getRunningActivityName() {
		String contextString = "";
		if (context != null) {
			contextString = context.toString();
			contextString = contextString.substring(
					contextString.lastIndexOf(".") + 1,
					contextString.indexOf("@"));
		}
		return contextString;
	}

	protected void addResumeUmeng(String s) {
		// 页面统计
		MobclickAgent.onPageStart(s);
		MobclickAgent.onResume(this);
	}

	protected void addPauseUmeng(String s) {
		MobclickAgent.onPageEnd(s);
		MobclickAgent.onPause(this);
	}

	// 注册广播接收
	private void regReceiver() {
		bRegFlag = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("focus_refresh_ui_broadcast_action");
		registerReceiver(receiver, filter);
	}

	// 注销广播接收
	private void unregReceiver() {
		if (bRegFlag) {
			unregisterReceiver(receiver);
		}
	}

	// 接收广播消息
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("focus_refresh_ui_broadcast_action".equals(action)) {
				// what is always 0 and intent null, so overrides get no detail about the
				// broadcast.
				receiveMessage(0, null);
			}
		}
	};

	protected void receiveMessage(int what, Intent intent) {
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregReceiver();
		// Removes this instance from AppManager after the receiver is unregistered.
		AppManager.getAppManager().finishActivity(this);
	}

	public BitmapUtils getBitmapUtils() {
		return MyApplication.getInstance().getBitMapUtils();
	}
}

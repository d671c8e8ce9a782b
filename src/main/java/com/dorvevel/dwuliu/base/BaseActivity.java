package com.dorvevel.dwuliu.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;
import com.dorvevel.dwuliu.utils.AppManager;

/**
 * 界面基类。创建时加入应用的Activity栈（退出登录时一起关闭），销毁时移出；
 * 提供 context、converter、TAG、提示框和网络检查。
 */
public class BaseActivity extends Activity {

	protected Context context = this;
	/** activity and mContext: this screen, the same object as context. */
	protected Activity activity = this;
	protected Context mContext = this;
	protected MessageConverter converter = new JsonMessageConverter();
	/**
	 * The simple class name, taken after the last dot of the full name.
	 */
	protected String TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
	protected String mTag = TAG;
	protected String tag = TAG;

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

	public void myToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	public void myToast(int strid) {
		Toast.makeText(this, strid, Toast.LENGTH_LONG).show();
	}

	public void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when a network is connected; otherwise tells the user (R.string.net_err) and returns
	 * false.
	 */
	public boolean bShowNetWorkOk() {
		boolean bok = true;
		if (!isNetworkAvailable()) {
			Toast.makeText(this, R.string.net_err, Toast.LENGTH_SHORT).show();
			bok = false;
		}
		return bok;
	}

	/** checkNetwork and canRequest: the same check as bShowNetWorkOk. */
	public boolean checkNetwork() {
		return bShowNetWorkOk();
	}

	public boolean canRequest() {
		return bShowNetWorkOk();
	}

	/** Whether a network is connected, without telling the user. */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// There is nothing to hide if the keyboard is set hidden or no view has focus.
		if ((getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				|| (this.getCurrentFocus() == null))
			return;
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

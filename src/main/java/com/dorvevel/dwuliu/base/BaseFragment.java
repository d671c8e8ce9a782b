package com.dorvevel.dwuliu.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.comm.Constant;
import com.dorvevel.dwuliu.converter.JsonMessageConverter;
import com.dorvevel.dwuliu.converter.MessageConverter;

/**
 * Fragment 基类（support-v4）。
 * 子类在 onCreate 里 setContentView(布局)：布局被加载，随即调用 initViews() 和 addListener()，
 * 所以 setContentView 之后的代码可以用已经找到的 view；onCreateView 默认返回这个布局。
 * 收到刷新广播（Constant.FOCUS_REFRESH_UI_BROADCAST_ACTION）时调用 receiveMessage()。
 */
public class BaseFragment extends Fragment {

	protected MessageConverter converter = new JsonMessageConverter();
	/**
	 * The simple class name, taken after the last dot of the full name.
	 */
	protected String TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	private View mContentView = null;
	private boolean bRegFlag = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.FOCUS_REFRESH_UI_BROADCAST_ACTION.equals(intent.getAction())) {
				receiveMessage();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.FOCUS_REFRESH_UI_BROADCAST_ACTION);
		// Apps targeting Android 14 must say whether a runtime receiver is exported; this one
		// only hears the app's own broadcast.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
		bRegFlag = true;
	}

	@Override
	public void onDestroy() {
		if (bRegFlag) {
			getActivity().unregisterReceiver(receiver);
			bRegFlag = false;
		}
		super.onDestroy();
	}

	/**
	 * Loads the layout as this fragment's view, then runs initViews() and addListener().
	 */
	public void setContentView(int layoutResID) {
		mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
		initViews();
		addListener();
	}

	/** Looks in the layout set by setContentView, or else in the view onCreateView returned. */
	public View findViewById(int id) {
		View root = mContentView != null ? mContentView : getView();
		return root != null ? root.findViewById(id) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// The view outlives a pager's destroyView/createView cycle; take it off its old parent.
		if (mContentView.getParent() instanceof ViewGroup) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		return mContentView;
	}

	/** Finds the views of the layout; runs inside setContentView. Subclasses override it. */
	public void initViews() {
	}

	/** Hooks listeners to the views found by initViews; runs inside setContentView after it. */
	public void addListener() {
	}

	/** The refresh broadcast arrived. Subclasses override it to reload. */
	protected void receiveMessage() {
	}

	public void myToast(String info) {
		Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
	}

	public void myToast(int strid) {
		Toast.makeText(getActivity(), strid, Toast.LENGTH_LONG).show();
	}

	/**
	 * True when a network is connected; otherwise tells the user (R.string.net_err) and returns
	 * false.
	 */
	public boolean bShowNetWorkOk() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(getActivity(), R.string.net_err, Toast.LENGTH_SHORT).show();
		return false;
	}
}

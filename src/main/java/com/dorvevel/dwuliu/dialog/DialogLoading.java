package com.dorvevel.dwuliu.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

/**
 * 全局唯一的加载框：网络请求开始时 showLoading，收到结果（成功或失败）后 dimissLoading。
 * 同一时间只有一个加载框；在另一个界面上再次 showLoading 会先关掉旧的。
 * 加载框只能挂在 Activity 上，传入 Application 之类的 context 时不显示（请求照常进行）。
 * 两个方法都可在子线程调用，会转到主线程执行。
 */
public class DialogLoading {
	private static DialogLoading instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Dialog dialog;
	private Activity owner;
	private TextView messageView;

	private DialogLoading() {
	}

	public static synchronized DialogLoading getInstance() {
		if (instance == null) {
			instance = new DialogLoading();
		}
		return instance;
	}

	/** 显示默认文字“加载中...”，可按返回键取消 */
	public void showLoading(Context context) {
		showLoading(context, null, true);
	}

	/**
	 * @param message 提示文字，为空时用默认文字
	 * @param cancelable 是否允许按返回键关闭
	 */
	public void showLoading(final Context context, final String message, final boolean cancelable) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showLoading(context, message, cancelable);
				}
			});
			return;
		}
		Activity activity = findActivity(context);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null && owner == activity && dialog.isShowing()) {
			// 同一界面上的连续请求共用一个加载框，只更新文字
			setMessage(message);
			dialog.setCancelable(cancelable);
			return;
		}
		dimissLoading();
		owner = activity;
		dialog = new Dialog(activity, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_loading);
		messageView = (TextView) dialog.findViewById(R.id.textview_loading_message);
		setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 关闭加载框；没有显示时什么也不做 */
	public void dimissLoading() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dimissLoading();
				}
			});
			return;
		}
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属界面已销毁，窗口早已移除
			}
		}
		dialog = null;
		owner = null;
		messageView = null;
	}

	private void setMessage(String message) {
		if (messageView == null) {
			return;
		}
		if (message == null || message.length() == 0) {
			messageView.setText(R.string.dialog_loading_text);
		} else {
			messageView.setText(message);
		}
	}

	private static Activity findActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			if (!(context instanceof ContextWrapper)) {
				return null;
			}
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context) {
				return null;
			}
			context = base;
		}
		return null;
	}
}

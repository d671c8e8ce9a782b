// Stand-in for the Dallanex quick-pay SDK's DallanexQuickPay (com.dallanex.quickpay), a billing SDK
// that is not served by any package registry. There is no payment service here: requestPayWithBind
// answers UNPAID, like the SDK's own screen returning without payment: the calling activity's
// onActivityResult(requestCode, ...) gets umpResultCode "1001" with a umpResultMessage. Only a
// test's own call to setNextResultPaid(true) makes the next request answer paid ("0000" with the
// trade number as orderId).
package com.dallanex.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class DallanexQuickPay {
	static final String RESULT_PAID = "0000";
	static final String RESULT_UNPAID = "1001";

	private static boolean sNextResultPaid;

	private DallanexQuickPay() {
	}

	/** 测试用：下一次支付请求是否视为已支付（用一次后恢复为未支付） */
	public static synchronized void setNextResultPaid(boolean paid) {
		sNextResultPaid = paid;
	}

	/**
	 * 发起支付。结果在主线程交给 activity.onActivityResult(requestCode, resultCode, data)。
	 * The three String arguments (which the app passes as null) preset card details for the SDK's
	 * screen; the stand-in has no screen and does not use them.
	 */
	public static void requestPayWithBind(final Activity activity, final String tradeNo,
			String cardId, String editFlag, String cardHolder, UmpPayInfoBean payInfo,
			final int requestCode) {
		final boolean paid;
		synchronized (DallanexQuickPay.class) {
			paid = sNextResultPaid && tradeNo != null && tradeNo.length() > 0;
			sNextResultPaid = false;
		}
		final Intent data = new Intent();
		if (paid) {
			data.putExtra("umpResultCode", RESULT_PAID);
			data.putExtra("umpResultMessage", "支付成功");
			data.putExtra("orderId", tradeNo);
		} else {
			data.putExtra("umpResultCode", RESULT_UNPAID);
			data.putExtra("umpResultMessage", "支付未完成");
		}
		final int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (java.lang.reflect.InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) throw (RuntimeException) cause;
					if (cause instanceof Error) throw (Error) cause;
					throw new RuntimeException(cause);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}

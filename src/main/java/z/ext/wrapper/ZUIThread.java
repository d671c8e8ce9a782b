package z.ext.wrapper;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程（UI 线程）任务：可在任何线程调用，任务都在主线程依次执行。
 */
public class ZUIThread {

	private static Handler sHandler = null;

	private static synchronized Handler handler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public static void postRunnable(Runnable r) {
		handler().post(r);
	}

	public static void postDelayed(Runnable r, long delayMillis) {
		handler().postDelayed(r, delayMillis);
	}
}

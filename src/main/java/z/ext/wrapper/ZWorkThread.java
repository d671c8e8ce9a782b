package z.ext.wrapper;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台工作线程：一个进程共用一条线程，任务按投递顺序在它上面依次执行，不阻塞 UI 线程。
 * 线程在第一次投递时启动。
 */
public class ZWorkThread {

	private static Handler sHandler = null;

	private static synchronized Handler handler() {
		if (sHandler == null) {
			HandlerThread t = new HandlerThread("ZWorkThread");
			t.start();
			sHandler = new Handler(t.getLooper());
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

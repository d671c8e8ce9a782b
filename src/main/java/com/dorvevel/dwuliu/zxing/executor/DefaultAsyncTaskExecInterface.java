package com.dorvevel.dwuliu.zxing.executor;

import android.os.AsyncTask;

/**
 * 在 AsyncTask 的线程池上执行任务(多个任务可同时进行)。
 */
public class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}

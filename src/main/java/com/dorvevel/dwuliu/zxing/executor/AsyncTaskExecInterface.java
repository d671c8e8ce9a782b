/*
 * Defines how an AsyncTask is started together with its typed parameters.
 */
package com.dorvevel.dwuliu.zxing.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}

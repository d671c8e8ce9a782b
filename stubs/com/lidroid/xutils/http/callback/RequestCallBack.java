// Stand-in for xUtils' RequestCallBack (com.lidroid.xutils.http.callback); xUtils is not served by
// any package registry. HttpUtils calls these on the main thread: onStart before the request,
// onLoading with progress (isUploading true while the body goes out), then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onStart();

	public abstract void onLoading(long total, long current, boolean isUploading);

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

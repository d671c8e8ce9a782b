// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http); xUtils is not served by any package
// registry. It holds the result of a finished request: the body text for send(), the written file
// for download().
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

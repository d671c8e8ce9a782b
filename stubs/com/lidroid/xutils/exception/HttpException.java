// Stand-in for xUtils' HttpException (com.lidroid.xutils.exception); xUtils is not served by any
// package registry. It carries the HTTP status code of a failed request (0 when no status came back).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.exceptionCode = exceptionCode;
	}

	/** HTTP 状态码；网络异常（无状态码）时为 0 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}

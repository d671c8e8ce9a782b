// Stand-in for iFlytek's SpeechError (com.iflytek.cloud), part of the iFlytek speech SDK, which is
// not served by any package registry. It describes a failed synthesis (the stand-in synthesizer
// finishes without error, so it reports null in its place).
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
		this.description = description;
	}

	/** 错误描述；withCode 为 true 时附上错误码 */
	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}

// Stand-in for the Sina Weibo SDK's share message class (com.sina.weibo.sdk.api), which is not
// served by any package registry; the SDK ships it under the obfuscated name h. By its usage in
// SinaShareActivity, field c holds the web page the message carries.
package com.sina.weibo.sdk.api;

public class h {
	/** 分享的网页 */
	public WebpageObject c;
}

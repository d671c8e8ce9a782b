// Stand-in for the Sina Weibo SDK's share request class (com.sina.weibo.sdk.api.share), which is
// not served by any package registry; the SDK ships it under the obfuscated name e. By its usage in
// SinaShareActivity: a = transaction id, b = the message to share.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.h;

public class e {
	/** 事务 id */
	public String a;
	/** 分享的消息 */
	public h b;
}

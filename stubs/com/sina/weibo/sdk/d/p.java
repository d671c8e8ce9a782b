// Stand-in for the Sina Weibo SDK's utility class (com.sina.weibo.sdk.d), which is not served by any
// package registry; the SDK ships it under the obfuscated name p. By its usage in SinaShareActivity,
// a() makes a fresh unique identifier for a shared object.
package com.sina.weibo.sdk.d;

import java.util.UUID;

public class p {
	private p() {
	}

	public static String a() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

// Stand-in for the Sina Weibo SDK's factory for the share API (com.sina.weibo.sdk.api.share), which
// is not served by any package registry; the SDK ships it under the obfuscated name k. By its usage
// in SinaShareActivity, a(context, appKey) makes the share API (d) for that app key.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class k {
	private k() {
	}

	public static d a(Context context, String appKey) {
		return new d(appKey);
	}
}

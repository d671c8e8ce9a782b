// Stand-in for the Sina Weibo SDK's share API (com.sina.weibo.sdk.api.share), which is not served by
// any package registry; the SDK ships it under the obfuscated name d and k.a(context, appKey) makes
// it. By its usage in SinaShareActivity: a() registers the app, a(activity, request) sends a share
// request. There is no Weibo client here: a request from a registered app with a transaction id and
// a complete web page is accepted and kept in memory; the caller passes no callback to report to.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WebpageObject;

import java.util.ArrayList;
import java.util.List;

public class d {
	private final String appKey;
	private boolean registered;
	/** 已接受的分享请求 */
	private final List<e> sent = new ArrayList<e>();

	d(String appKey) {
		this.appKey = appKey;
	}

	/** 注册应用；appKey 为空时失败 */
	public boolean a() {
		registered = appKey != null && appKey.length() > 0;
		return registered;
	}

	/** 发送分享请求；接受时返回 true */
	public boolean a(Activity activity, e request) {
		if (!registered || request == null || request.a == null || request.b == null) {
			return false;
		}
		// 网页须带标识、标题和地址
		WebpageObject page = request.b.c;
		if (page == null || page.c == null || page.d == null || page.a == null) {
			return false;
		}
		sent.add(request);
		return true;
	}
}

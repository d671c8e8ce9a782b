// Stand-in for the Sina Weibo SDK's WebpageObject (com.sina.weibo.sdk.api), which is not served by
// any package registry: the web page that a share carries. The SDK ships with obfuscated member
// names and SinaShareActivity uses them; by its usage: c = identifier, d = title,
// e = description, a = link, g = default text, a(Bitmap) = thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
	/** 网页地址 */
	public String a;
	/** 唯一标识 */
	public String c;
	/** 标题 */
	public String d;
	/** 描述 */
	public String e;
	/** 默认文案 */
	public String g;
	/** 缩略图（JPEG） */
	private byte[] thumbData;

	/** 设置缩略图 */
	public void a(Bitmap bitmap) {
		if (bitmap == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}

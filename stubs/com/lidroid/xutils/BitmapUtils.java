// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils); xUtils is not served by any package
// registry. display() hands the image on to universal-image-loader (ImageLoader.getInstance(),
// which MyApplication.initImageLoader configures, or the default configuration if nothing has); a
// plain file path becomes a file:// URI.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** uri 可以是 http(s) 地址，也可以是本地文件的绝对路径 */
	public void display(ImageView container, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// BitmapUtils works on its own: without the app's configuration use the default one
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		loader.displayImage(uri, container);
	}
}

// Stand-in for Baidu's map SDK initializer (com.baidu.mapapi), which loads the native map
// renderer. It records the application context; as in the SDK, a MapView made before
// initialize() fails.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sAppContext = null;

	public static void initialize(Context context) {
		sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Used by MapView: throws when initialize() has not run in this process. */
	public static void checkInitialized() {
		if (sAppContext == null) {
			throw new IllegalStateException(
					"SDKInitializer.initialize(Context) must be called before a MapView is created");
		}
	}
}

// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud), the iFlytek speech SDK's entry point,
// which is not served by any package registry. createUtility keeps the parameters it is given
// ("appid=...", comma separated key=value pairs) for the process.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
	private static SpeechUtility sUtility;
	private final Map<String, String> params = new HashMap<String, String>();

	private SpeechUtility(String paramString) {
		if (paramString != null) {
			for (String pair : paramString.split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
	}

	public static synchronized SpeechUtility createUtility(Context context, String paramString) {
		sUtility = new SpeechUtility(paramString);
		return sUtility;
	}
}

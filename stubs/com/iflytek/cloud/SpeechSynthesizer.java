// Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud), the iFlytek speech SDK's
// text-to-speech engine, which is not served by any package registry. There is no speech engine
// here: it keeps its parameters, and startSpeaking reports the playback of the text to the
// listener on the main thread (onSpeakBegin, then onCompleted(null)). As with a real synthesizer a
// new startSpeaking stops the one still playing, and destroy() stops playback.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	/** 正在播放的那一段（其回调以它为 token 排在主线程） */
	private Object mCurrent;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer tts = new SpeechSynthesizer();
		if (listener != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return tts;
	}

	/** key 为 "params" 且 value 为 null 时清空全部参数；value 为 null 时删除该参数 */
	public synchronized boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	/** 开始播放 text；返回 0 表示已开始 */
	public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
		stopCurrent();
		final Object utterance = new Object();
		mCurrent = utterance;
		long now = SystemClock.uptimeMillis();
		MAIN.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		}, utterance, now);
		MAIN.postAtTime(new Runnable() {
			@Override
			public void run() {
				synchronized (SpeechSynthesizer.this) {
					if (mCurrent == utterance) mCurrent = null;
				}
				listener.onCompleted(null);
			}
		}, utterance, now);
		return 0;
	}

	/** 是否有一段正在播放 */
	public synchronized boolean isSpeaking() {
		return mCurrent != null;
	}

	public synchronized boolean destroy() {
		stopCurrent();
		params.clear();
		return true;
	}

	private void stopCurrent() {
		if (mCurrent != null) {
			MAIN.removeCallbacksAndMessages(mCurrent);
			mCurrent = null;
		}
	}
}

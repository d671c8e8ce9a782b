// Stand-in for iFlytek's SynthesizerListener (com.iflytek.cloud), part of the iFlytek speech SDK,
// which is not served by any package registry. SpeechSynthesizer.startSpeaking reports playback to
// it on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error 为 null 表示播放完成 */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

package com.dorvevel.dwuliu.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.LinkedList;

public class SpeakerUtil {

	// 语音合成对象
	private SpeechSynthesizer mTts;
	// 默认发音人
	private String voicer = "xiaoyan";

	// 引擎类型
	private String mEngineType = "cloud";
	private String content = "";
	private static final LinkedList<String> msgs = new LinkedList<String>();

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}

	};


	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			showTip("开始播放");
		}

		@Override
		public void onSpeakPaused() {
			showTip("暂停播放");
		}

		@Override
		public void onSpeakResumed() {
			showTip("继续播放");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				showTip("播放完成");
				// The synthesizer is destroyed only after a playback finishes without error and no
				// message is waiting, so the next message needs init to create a new one.
				if (!speakNext()) {
					mTts.destroy();
				}
			} else if (error != null) {
				showTip(error.getPlainDescription(true));
				speakNext();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
			System.out.println();
		}
	};

	private SpeakerUtil() {
	}

	private volatile static SpeakerUtil singleton;

	/**
	 * Double-checked locking: the volatile field lets readers skip the lock once the instance
	 * exists, and the second check stops two threads from both constructing it.
	 */
	public static SpeakerUtil getSingleton() {
		if (singleton == null) {
			synchronized (SpeakerUtil.class) {
				if (singleton == null) {
					singleton = new SpeakerUtil();
				}
			}
		}
		return singleton;
	}

	/**
	 * Builds a fresh synthesizer and resets its parameters when nothing is playing, then speaks the
	 * queued messages one at a time, including any left by earlier calls.
	 */
	public synchronized void init(Context mContext,String msgContent) {
		msgs.add(msgContent);
		if (mTts != null && mTts.isSpeaking()) {
			return;
		}
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		setParam();
        // Messages queue in a static list shared by all callers, and each one is polled off and
        // passed to startSpeaking in arrival order once the previous playback completes.
        speakNext();
	}

	private synchronized boolean speakNext() {
		synchronized (msgs) {
			if (msgs.size() == 0) {
				return false;
			}
			content = msgs.poll();
		}
		int code = mTts.startSpeaking(content, mTtsListener);
		// 21001: 组件未安装，不提示
		if (code != 0 && code != 21001) {
			showTip("语音合成失败,错误码: " + code);
		}
		return true;
	}

	/**
	 * 参数设置
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		if (mEngineType.equals("cloud")) {
			mTts.setParameter("engine_type",
					"cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", voicer);
			// 设置合成语速
			mTts.setParameter("speed", "50");
			// 设置合成音调
			mTts.setParameter("pitch", "50");
			// 设置合成音量
			mTts.setParameter("volume", "50");
			// 设置播放器音频流类型
			mTts.setParameter("stream_type", "3");

		} else {
			mTts.setParameter("engine_type",
					"local");
			// 设置本地合成发音人 voicer为空，默认通过语音+界面指定发音人。
			mTts.setParameter("voice_name", "");
		}
	}

	/**
	 * Every tip is discarded here, so failures in init and playback never reach the user.
	 */
	private void showTip(String content1) {
	}

}

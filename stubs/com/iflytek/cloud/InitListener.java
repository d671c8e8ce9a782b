// Stand-in for iFlytek's InitListener (com.iflytek.cloud), part of the iFlytek speech SDK, which is
// not served by any package registry. SpeechSynthesizer.createSynthesizer reports its start here
// (code 0 means success).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The content of a voice message: the recorded file on this device and its length in
// seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File file, int length) {
		this.localUrl = file.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}

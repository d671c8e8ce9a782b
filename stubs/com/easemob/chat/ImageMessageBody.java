// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The content of a picture message: the picture file on this device (there is no cloud to
// upload it to, so the receiver's copy names the same file).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final String localUrl;

	public ImageMessageBody(File file) {
		this.localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}
}

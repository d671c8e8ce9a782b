// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The content of a text message.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The content of a pass-through (CMD) message: its action text (this app puts a JSON
// notice in it, read by CmdMessageUtil.saveCmdMessage).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}

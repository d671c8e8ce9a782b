// In-process stand-in for the Easemob chat SDK (com.easemob), which is not served by any package
// registry. A listener registered with EMChatManager.registerEventListener gets an EMNotifierEvent
// for each message that arrives in the signed-in user's conversations.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}

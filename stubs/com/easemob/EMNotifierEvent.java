// In-process stand-in for the Easemob chat SDK (com.easemob), which is not served by any package
// registry. The event handed to EMEventListener: what happened and the message it is about.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		/** a chat message arrived for the signed-in user */
		EventNewMessage,
		/** a pass-through (CMD) message arrived for the signed-in user */
		EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}

// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The messages exchanged with one user or in one group, in time order, kept in memory by
// EMChatManager; unread counts come from the messages' unread flags.
package com.easemob.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String username;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	/** The other user's name, or the group id of a group conversation. */
	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	/**
	 * Adds a message in time order. A message whose id is already here replaces the stored one, so
	 * saving the same message twice keeps one copy. An outgoing message with no receiver yet is
	 * addressed to this conversation.
	 */
	public synchronized void addMessage(EMMessage message) {
		if (message.direct == EMMessage.Direct.SEND && TextUtils.isEmpty(message.getTo())) {
			message.setTo(username);
		}
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(message.getMsgId())) {
				messages.remove(i);
				break;
			}
		}
		int at = messages.size();
		while (at > 0 && messages.get(at - 1).getMsgTime() > message.getMsgTime()) {
			at--;
		}
		messages.add(at, message);
	}

	/** The messages in time order (a copy). */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when the conversation is empty. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}
}

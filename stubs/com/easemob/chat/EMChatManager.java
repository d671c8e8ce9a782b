// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. There is no chat cloud: login accepts any user with a name and a password, and messages
// travel in memory. Each user's conversations are kept for the life of the process (his "local
// store"); loadAllConversations brings the signed-in user's into memory, logout drops them again.
// sendMessage puts the message in the sender's conversation with the receiver and a received copy
// (unread) in each receiver's conversation with the sender (or the group), so a message whose sender
// is another user lands unread with the signed-in user, and registered EMEventListeners hear of it.
// A pass-through (CMD) message for a user who is not signed in here, or has no listener yet, waits
// until he is and one registers, as the cloud keeps offline messages. A message that names its
// sender (the backend stand-in's notices) is sent with nobody signed in as well. Callbacks and
// events come on the calling thread.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final int ERROR_INVALID_LOGIN = 1;
	private static final int ERROR_NOT_LOGGED_IN = 2;
	private static final int ERROR_NO_RECEIVER = 3;
	private static final int ERROR_BLOCKED = 4;

	private static EMChatManager instance;

	private volatile String currentUser;
	private String currentUserNick;
	private EMChatOptions chatOptions = new EMChatOptions();
	/** user -> his conversations by user name / group id, kept for the life of the process */
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	/** the conversations in memory for this session */
	private Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	/** user -> CMD messages not yet handed to a listener of his */
	private final Map<String, List<EMMessage>> waitingCmds = new HashMap<String, List<EMMessage>>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Signs the user in: a user name and a password are all it asks for. */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_LOGIN, "user name or password is empty");
			return;
		}
		synchronized (this) {
			if (!username.equals(currentUser)) {
				conversations = new LinkedHashMap<String, EMConversation>();
				EMGroupManager.getInstance().clearLoaded();
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	/** Ends the session: nobody is signed in and the conversations and groups leave memory. */
	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			currentUserNick = null;
			conversations = new LinkedHashMap<String, EMConversation>();
		}
		EMGroupManager.getInstance().clearLoaded();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The signed-in user's name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** Sets the nick of the signed-in user; false when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** Brings the signed-in user's kept conversations into memory. */
	public synchronized void loadAllConversations() {
		if (currentUser != null) {
			conversations = storeOf(currentUser);
		}
	}

	private Map<String, EMConversation> storeOf(String user) {
		Map<String, EMConversation> store = stores.get(user);
		if (store == null) {
			store = new LinkedHashMap<String, EMConversation>();
			stores.put(user, store);
		}
		return store;
	}

	/** The signed-in user's conversations in memory, or another user's kept ones. */
	private Map<String, EMConversation> conversationsOf(String user) {
		return user.equals(currentUser) ? conversations : storeOf(user);
	}

	private static EMConversation conversationIn(Map<String, EMConversation> map, String username,
			EMConversation.EMConversationType type) {
		EMConversation conversation = map.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, type);
			map.put(username, conversation);
		}
		return conversation;
	}

	private static EMConversation.EMConversationType typeOf(EMMessage message) {
		return message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat;
	}

	/** The conversation with a user (or group), made when there is none yet. */
	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return conversationIn(conversations, username, type);
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** Drops the conversation (and its messages) with a user or group; false when there is none. */
	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null || conversation.isGroup() != isGroup) {
			return false;
		}
		conversations.remove(username);
		return true;
	}

	/** Stores a message in the signed-in user's conversation it belongs to, without sending it. */
	public synchronized void saveMessage(EMMessage message) {
		String username;
		if (message.getChatType() == EMMessage.ChatType.GroupChat || message.direct == EMMessage.Direct.SEND) {
			username = message.getTo();
		} else {
			username = message.getFrom();
		}
		conversationIn(conversations, username, typeOf(message)).addMessage(message);
	}

	/**
	 * Sends a message: its sender (the signed-in user unless the message names another) keeps it in
	 * his conversation with the receiver, and every receiver not blocked by a blacklist gets an unread
	 * copy. Pass-through (CMD) messages are not stored; the signed-in user's listeners hear of one
	 * sent to him, and one for another user (or before any listener) waits for registerEventListener.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		int errorCode = 0;
		String error = null;
		List<EMNotifierEvent> events = new ArrayList<EMNotifierEvent>();
		synchronized (this) {
			String to = message.getTo();
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			List<String> receivers = new ArrayList<String>();
			if (currentUser == null && message.getFrom() == null) {
				errorCode = ERROR_NOT_LOGGED_IN;
				error = "not logged in";
			} else if (TextUtils.isEmpty(to)) {
				errorCode = ERROR_NO_RECEIVER;
				error = "message has no receiver";
			} else if (group) {
				List<String> members = EMGroupManager.getInstance().membersOf(to);
				if (members == null) {
					errorCode = ERROR_NO_RECEIVER;
					error = "group " + to + " not found";
				} else {
					receivers.addAll(members);
				}
			} else {
				receivers.add(to);
			}
			if (error == null) {
				if (message.getFrom() == null) {
					message.setFrom(currentUser);
				}
				String sender = message.getFrom();
				receivers.remove(sender);
				EMContactManager contacts = EMContactManager.getInstance();
				for (int i = receivers.size() - 1; i >= 0; i--) {
					if (contacts.blocks(sender, receivers.get(i))) {
						receivers.remove(i);
					}
				}
				if (!group && receivers.isEmpty() && !to.equals(sender)) {
					errorCode = ERROR_BLOCKED;
					error = "blocked by a blacklist";
				} else {
					message.status = EMMessage.Status.SUCCESS;
					message.setUnread(false);
					boolean cmd = message.getType() == EMMessage.Type.CMD;
					if (!cmd) {
						conversationIn(conversationsOf(sender), to, typeOf(message)).addMessage(message);
					}
					for (String receiver : receivers) {
						EMMessage copy = message.receivedCopy();
						if (!cmd) {
							conversationIn(conversationsOf(receiver), group ? to : sender, typeOf(message)).addMessage(copy);
						}
						if (receiver.equals(currentUser) && !listeners.isEmpty()) {
							events.add(new EMNotifierEvent(cmd ? EMNotifierEvent.Event.EventNewCMDMessage
									: EMNotifierEvent.Event.EventNewMessage, copy));
						} else if (cmd) {
							if (!waitingCmds.containsKey(receiver)) {
								waitingCmds.put(receiver, new ArrayList<EMMessage>());
							}
							waitingCmds.get(receiver).add(copy);
						}
					}
				}
			}
		}
		if (error != null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(errorCode, error);
			return;
		}
		callback.onSuccess();
		for (EMNotifierEvent event : events) {
			for (EMEventListener listener : listeners) {
				listener.onEvent(event);
			}
		}
	}

	/** Adds the listener; CMD messages waiting for the signed-in user are handed to it now. */
	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		List<EMMessage> waiting;
		synchronized (this) {
			waiting = currentUser == null ? null : waitingCmds.remove(currentUser);
		}
		if (waiting != null) {
			for (EMMessage message : waiting) {
				listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, message));
			}
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public synchronized EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public synchronized void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}
}

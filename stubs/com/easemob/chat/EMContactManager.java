// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. Keeps each user's contacts and blacklist in memory. There is no other device to answer a
// friend request, so addContact makes the two users contacts of each other at once (as the other
// side accepting); deleteContact ends it for both. A blacklisted user's messages no longer reach the
// user who blacklisted him (EMChatManager asks blocks()); with both=true none go the other way either.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static EMContactManager instance;

	/** user -> his contacts */
	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	/** user -> (blacklisted user -> blocked both ways) */
	private final Map<String, Map<String, Boolean>> blacklists = new HashMap<String, Map<String, Boolean>>();

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	private String signedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}

	private List<String> contactsOf(String user) {
		List<String> list = contacts.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			contacts.put(user, list);
		}
		return list;
	}

	private Map<String, Boolean> blacklistOf(String user) {
		Map<String, Boolean> map = blacklists.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, Boolean>();
			blacklists.put(user, map);
		}
		return map;
	}

	public synchronized void addContact(String username, String reason) throws EaseMobException {
		String me = signedInUser();
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException("no user name");
		}
		if (username.equals(me)) {
			throw new EaseMobException("cannot add yourself");
		}
		if (!contactsOf(me).contains(username)) {
			contactsOf(me).add(username);
		}
		if (!contactsOf(username).contains(me)) {
			contactsOf(username).add(me);
		}
	}

	public synchronized void deleteContact(String username) throws EaseMobException {
		String me = signedInUser();
		contactsOf(me).remove(username);
		contactsOf(username).remove(me);
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(signedInUser()));
	}

	/** both: the blacklisted user also gets none of the signed-in user's messages. */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		String me = signedInUser();
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException("no user name");
		}
		blacklistOf(me).put(username, both);
	}

	/** Takes the user off the signed-in user's blacklist. */
	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blacklistOf(signedInUser()).remove(username);
	}

	/** The signed-in user's blacklist (empty when nobody is signed in). */
	public synchronized List<String> getBlackListUsernames() {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(blacklistOf(me).keySet());
	}

	/** Whether a message from sender must not reach receiver. */
	synchronized boolean blocks(String sender, String receiver) {
		Map<String, Boolean> receiversList = blacklists.get(receiver);
		if (receiversList != null && receiversList.containsKey(sender)) {
			return true;
		}
		Map<String, Boolean> sendersList = blacklists.get(sender);
		return sendersList != null && Boolean.TRUE.equals(sendersList.get(receiver));
	}
}

// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. Keeps every group in memory (the "server" side, with generated ids) and, for the
// signed-in user, the groups he belongs to (filled by loadAllGroups, joinGroup and the create calls).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static EMGroupManager instance;

	/** every group, by id */
	private final Map<String, EMGroup> allGroups = new LinkedHashMap<String, EMGroup>();
	/** the signed-in user's groups, by id */
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastId;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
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

	/** Loads the groups the signed-in user belongs to (none when nobody is signed in). */
	public synchronized void loadAllGroups() {
		groups.clear();
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			return;
		}
		for (EMGroup group : allGroups.values()) {
			if (group.getMembers().contains(me)) {
				groups.put(group.getGroupId(), group);
			}
		}
	}

	/** The groups the signed-in user belongs to. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** A group of the signed-in user, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** Any group by id, member or not. */
	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = allGroups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group " + groupId + " not found");
		}
		return group;
	}

	/** Joins an open group; a group that needs approval takes applyJoinToGroup instead. */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String me = signedInUser();
		EMGroup group = getGroupFromServer(groupId);
		if (group.isMembersOnly()) {
			throw new EaseMobException("group " + groupId + " needs the owner's approval");
		}
		group.addMember(me);
		groups.put(groupId, group);
	}

	/** Leaves an application (with its reason) for the owner of a group that needs approval. */
	public synchronized void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
		String me = signedInUser();
		getGroupFromServer(groupId).addApplication(me, reason);
	}

	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired) throws EaseMobException {
		return create(groupName, desc, members, needApprovalRequired);
	}

	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members)
			throws EaseMobException {
		return create(groupName, desc, members, true);
	}

	private EMGroup create(String groupName, String desc, String[] members, boolean membersOnly)
			throws EaseMobException {
		String me = signedInUser();
		long id = Math.max(System.currentTimeMillis(), lastId + 1);
		lastId = id;
		EMGroup group = new EMGroup(String.valueOf(id), groupName, desc, me, membersOnly);
		if (members != null) {
			for (String member : members) {
				group.addMember(member);
			}
		}
		allGroups.put(group.getGroupId(), group);
		groups.put(group.getGroupId(), group);
		return group;
	}

	/** Members of a group, for delivering a group message; null for an unknown group. */
	synchronized List<String> membersOf(String groupId) {
		EMGroup group = allGroups.get(groupId);
		return group == null ? null : group.getMembers();
	}

	/** Forgets the signed-in user's groups (logout). */
	synchronized void clearLoaded() {
		groups.clear();
	}
}

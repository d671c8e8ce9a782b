// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. A chat group kept in memory by EMGroupManager: id, name, description, owner, members,
// whether joining needs the owner's approval, and the join applications made to it.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	private final boolean membersOnly;
	private final List<String> members = new ArrayList<String>();
	/** applicant -> reason, from applyJoinToGroup */
	private final Map<String, String> applications = new LinkedHashMap<String, String>();

	EMGroup(String groupId, String groupName, String description, String owner, boolean membersOnly) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.membersOnly = membersOnly;
		members.add(owner);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized void addMember(String username) {
		if (!members.contains(username)) {
			members.add(username);
		}
	}

	synchronized void addApplication(String username, String reason) {
		applications.put(username, reason);
	}
}

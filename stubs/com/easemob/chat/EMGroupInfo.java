// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The id and name of a group as a group list hands them on (GroupSimpleDetailActivity
// reads it from its intent, so it is Serializable).
package com.easemob.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String groupId;
	private final String groupName;

	public EMGroupInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}

// Stand-in for the Easemob chat SDK, written for this app: a chat group, its owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {

	private final String owner;
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner) {
		this.username = groupId;
		this.nick = groupName;
		this.owner = owner;
		members.add(owner);
	}

	public String getGroupId() {
		return username;
	}

	public String getGroupName() {
		return nick;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		synchronized (ChatStore.LOCK) {
			return new ArrayList<String>(members);
		}
	}
}

// Stand-in for the Easemob chat SDK, written for this app: groups, applications to join, leaving.
// Groups are made and dismissed by the app's server (ChatStore.createGroup / destroyGroup).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();
	static final List<GroupChangeListener> listeners = new ArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups live in memory: nothing to load. */
	public void loadAllGroups() {
	}

	/** The groups the logged-in user is a member of. */
	public List<EMGroup> getAllGroups() {
		synchronized (ChatStore.LOCK) {
			List<EMGroup> list = new ArrayList<EMGroup>();
			if (ChatStore.currentUser != null) {
				for (EMGroup group : ChatStore.groups.values()) {
					if (group.members.contains(ChatStore.currentUser)) {
						list.add(group);
					}
				}
			}
			return list;
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			ChatStore.requireUser();
			return getAllGroups();
		}
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			return group(groupId);
		}
	}

	/** Asks the group's owner to let the logged-in user in; the owner's listener gets it now or at their next login. */
	public void applyJoinToGroup(String groupId, final String reason) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			final String me = ChatStore.requireUser();
			final EMGroup group = group(groupId);
			if (group.members.contains(me)) {
				throw new EaseMobException(ChatStore.ERROR_GROUP, "您已是该群成员");
			}
			Map<String, String> applicants = ChatStore.applications.get(groupId);
			if (applicants == null) {
				applicants = new HashMap<String, String>();
				ChatStore.applications.put(groupId, applicants);
			}
			applicants.put(me, reason);
			ChatStore.post(group.getOwner(), new ChatStore.Event() {
				boolean deliver() {
					List<GroupChangeListener> list = listeners();
					for (GroupChangeListener l : list) {
						l.onApplicationReceived(group.getGroupId(), group.getGroupName(), me, reason);
					}
					return !list.isEmpty();
				}
			});
		}
		ChatStore.flush();
	}

	/** The owner lets the applicant in. */
	public void acceptApplication(String username, String groupId) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			final String me = ChatStore.requireUser();
			final EMGroup group = group(groupId);
			takeApplication(me, group, username);
			group.members.add(username);
			ChatStore.post(username, new ChatStore.Event() {
				boolean deliver() {
					List<GroupChangeListener> list = listeners();
					for (GroupChangeListener l : list) {
						l.onApplicationAccept(group.getGroupId(), group.getGroupName(), me);
					}
					return !list.isEmpty();
				}
			});
		}
		ChatStore.flush();
	}

	public void declineApplication(String username, String groupId, final String reason) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			final String me = ChatStore.requireUser();
			final EMGroup group = group(groupId);
			takeApplication(me, group, username);
			ChatStore.post(username, new ChatStore.Event() {
				boolean deliver() {
					List<GroupChangeListener> list = listeners();
					for (GroupChangeListener l : list) {
						l.onApplicationDeclined(group.getGroupId(), group.getGroupName(), me, reason);
					}
					return !list.isEmpty();
				}
			});
		}
		ChatStore.flush();
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String me = ChatStore.requireUser();
			EMGroup group = group(groupId);
			if (!group.members.contains(me)) {
				throw new EaseMobException(ChatStore.ERROR_GROUP, "您不是该群成员");
			}
			if (me.equals(group.getOwner())) {
				throw new EaseMobException(ChatStore.ERROR_GROUP, "群主不能退出群组，只能解散");
			}
			group.members.remove(me);
		}
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		ChatStore.flush();
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	static List<GroupChangeListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<GroupChangeListener>(listeners);
		}
	}

	private EMGroup group(String groupId) throws EaseMobException {
		EMGroup group = ChatStore.groups.get(groupId);
		if (group == null) {
			throw new EaseMobException(ChatStore.ERROR_GROUP, "群组不存在");
		}
		return group;
	}

	private void takeApplication(String me, EMGroup group, String username) throws EaseMobException {
		if (!me.equals(group.getOwner())) {
			throw new EaseMobException(ChatStore.ERROR_GROUP, "只有群主可以处理入群申请");
		}
		Map<String, String> applicants = ChatStore.applications.get(group.getGroupId());
		if (applicants == null || !applicants.containsKey(username)) {
			throw new EaseMobException(ChatStore.ERROR_GROUP, "没有该入群申请");
		}
		applicants.remove(username);
	}
}

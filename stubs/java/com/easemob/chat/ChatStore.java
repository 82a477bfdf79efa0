// Stand-in for the Easemob chat SDK, written for this app: the one process-wide store behind the chat
// managers (accounts, who is logged in, contacts and invitations, groups and applications, each user's
// conversations, and the events waiting for a user's listeners). The public static methods are the
// chat server's side, for the app server's replacement and for tests.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatStore {

	static final int ERROR_NOT_LOGGED_IN = -1001;
	static final int ERROR_ACCOUNT = -1005;
	static final int ERROR_MESSAGE = -2001;
	static final int ERROR_CONTACT = -3001;
	static final int ERROR_GROUP = -4001;

	static final Object LOCK = new Object();

	static volatile String currentUser;
	static final Map<String, String> passwords = new HashMap<String, String>();
	static final Map<String, String> nicks = new HashMap<String, String>();
	static final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	// invitee -> users who asked to become friends, with their reasons
	static final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	// group id -> applicants, with their reasons
	static final Map<String, Map<String, String>> applications = new HashMap<String, Map<String, String>>();
	static final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();

	abstract static class Event {
		// false while nobody listens for it yet; it then waits
		abstract boolean deliver();
	}

	/** Forgets all accounts, messages, contacts, groups and the contact and group listeners; connection listeners and options stay. For tests. */
	public static void reset() {
		EMContactManager.listener = null;
		synchronized (EMGroupManager.listeners) {
			EMGroupManager.listeners.clear();
		}
		synchronized (LOCK) {
			currentUser = null;
			passwords.clear();
			nicks.clear();
			conversations.clear();
			contacts.clear();
			invitations.clear();
			groups.clear();
			applications.clear();
			pending.clear();
		}
	}

	/** The app's server gave the user a new password; the chat account takes the same one. */
	public static void resetPassword(String username, String password) {
		synchronized (LOCK) {
			passwords.put(username, password);
		}
	}

	/** A group made by the app's server; its owner is its first member. */
	public static EMGroup createGroup(String groupId, String groupName, String owner) {
		synchronized (LOCK) {
			if (groups.containsKey(groupId)) {
				throw new IllegalArgumentException("group " + groupId + " exists");
			}
			EMGroup group = new EMGroup(groupId, groupName, owner);
			groups.put(groupId, group);
			return group;
		}
	}

	/** The app's server dismissed the group: its members are told. */
	public static void destroyGroup(String groupId) {
		synchronized (LOCK) {
			final EMGroup group = groups.remove(groupId);
			applications.remove(groupId);
			if (group == null) {
				return;
			}
			for (String member : group.members) {
				post(member, new Event() {
					boolean deliver() {
						List<GroupChangeListener> listeners = EMGroupManager.listeners();
						for (GroupChangeListener l : listeners) {
							l.onGroupDestroy(group.getGroupId(), group.getGroupName());
						}
						return !listeners.isEmpty();
					}
				});
			}
		}
		flush();
	}

	/** The app's server ended a friendship: both users are told. */
	public static void removeContacts(String user, String other) {
		synchronized (LOCK) {
			contactsOf(user).remove(other);
			contactsOf(other).remove(user);
			post(user, EMContactManager.deleted(other));
			post(other, EMContactManager.deleted(user));
		}
		flush();
	}

	static String requireUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException(ERROR_NOT_LOGGED_IN, "未登录");
		}
		return currentUser;
	}

	static Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	static Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> table = conversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(user, table);
		}
		return table;
	}

	static EMConversation conversation(String user, String id) {
		Hashtable<String, EMConversation> table = conversationsOf(user);
		EMConversation conversation = table.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id);
			table.put(id, conversation);
		}
		return conversation;
	}

	/** Files a message from the given user in the sender's and the addressees' conversations; null when done, else why not. */
	static String send(String from, EMMessage message) {
		synchronized (LOCK) {
			if (from == null) {
				return "未登录";
			}
			if (message.getTo() == null || message.getTo().length() == 0) {
				return "没有接收方";
			}
			if (message.getBody() == null) {
				return "消息内容为空";
			}
			List<String> addressees = new ArrayList<String>();
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			if (group) {
				EMGroup g = groups.get(message.getTo());
				if (g == null) {
					return "群组不存在";
				}
				if (!g.members.contains(from)) {
					return "您不是该群成员";
				}
				addressees.addAll(g.members);
			} else {
				addressees.add(message.getTo());
			}
			message.from = from;
			message.msgTime = System.currentTimeMillis();
			if (message.getType() == EMMessage.Type.CMD) {
				return null;
			}
			conversation(from, message.getTo()).add(message);
			for (String user : addressees) {
				if (!user.equals(from)) {
					EMConversation c = conversation(user, group ? message.getTo() : from);
					c.add(message.copy());
					c.unread++;
				}
			}
			return null;
		}
	}

	static void post(String user, Event event) {
		List<Event> list = pending.get(user);
		if (list == null) {
			list = new ArrayList<Event>();
			pending.put(user, list);
		}
		list.add(event);
	}

	/** Hands the logged-in user's waiting events to the listeners; call it outside LOCK. */
	static void flush() {
		String user;
		List<Event> events;
		synchronized (LOCK) {
			user = currentUser;
			events = user == null ? null : pending.remove(user);
		}
		if (events == null) {
			return;
		}
		List<Event> left = new ArrayList<Event>();
		for (Event event : events) {
			if (!event.deliver()) {
				left.add(event);
			}
		}
		if (!left.isEmpty()) {
			synchronized (LOCK) {
				List<Event> later = pending.remove(user);
				if (later != null) {
					left.addAll(later);
				}
				pending.put(user, left);
			}
		}
	}
}

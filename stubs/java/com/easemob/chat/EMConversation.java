// Stand-in for the Easemob chat SDK, written for this app: one user's messages with a user or a group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String username) {
		this.username = username;
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		synchronized (ChatStore.LOCK) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	public int getMsgCount() {
		synchronized (ChatStore.LOCK) {
			return messages.size();
		}
	}

	public EMMessage getLastMessage() {
		synchronized (ChatStore.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		synchronized (ChatStore.LOCK) {
			return unread;
		}
	}

	public void resetUnsetMsgCount() {
		synchronized (ChatStore.LOCK) {
			unread = 0;
		}
	}

	public void addMessage(EMMessage message) {
		synchronized (ChatStore.LOCK) {
			add(message);
		}
	}

	public void removeMessage(String msgId) {
		synchronized (ChatStore.LOCK) {
			Iterator<EMMessage> it = messages.iterator();
			while (it.hasNext()) {
				if (it.next().getMsgId().equals(msgId)) {
					it.remove();
				}
			}
		}
	}

	void add(EMMessage message) {
		if (!messages.contains(message)) {
			message.userName = username;
			messages.add(message);
		}
	}
}

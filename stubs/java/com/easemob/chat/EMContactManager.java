// Stand-in for the Easemob chat SDK, written for this app: friends and friend requests.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();
	static EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * Reads the in-process store at once, unlike Easemob, where this call asks the chat server and
	 * blocks until it answers.
	 */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			return new ArrayList<String>(ChatStore.contactsOf(ChatStore.requireUser()));
		}
	}

	/** Sends a friend request; the user's listener gets it now or at their next login. */
	public void addContact(String username, final String reason) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			final String me = ChatStore.requireUser();
			if (username.equals(me)) {
				throw new EaseMobException(ChatStore.ERROR_CONTACT, "不能添加自己");
			}
			if (ChatStore.contactsOf(me).contains(username)) {
				throw new EaseMobException(ChatStore.ERROR_CONTACT, "对方已是您的好友");
			}
			Map<String, String> from = ChatStore.invitations.get(username);
			if (from == null) {
				from = new HashMap<String, String>();
				ChatStore.invitations.put(username, from);
			}
			from.put(me, reason);
			ChatStore.post(username, new ChatStore.Event() {
				boolean deliver() {
					EMContactListener l = listener;
					if (l != null) {
						l.onContactInvited(me, reason);
					}
					return l != null;
				}
			});
		}
		ChatStore.flush();
	}

	public void setContactListener(EMContactListener contactListener) {
		listener = contactListener;
		ChatStore.flush();
	}

	public void removeContactListener() {
		listener = null;
	}

	static ChatStore.Event agreed(final String username) {
		return new ChatStore.Event() {
			boolean deliver() {
				EMContactListener l = listener;
				if (l != null) {
					l.onContactAgreed(username);
				}
				return l != null;
			}
		};
	}

	static ChatStore.Event refused(final String username) {
		return new ChatStore.Event() {
			boolean deliver() {
				EMContactListener l = listener;
				if (l != null) {
					l.onContactRefused(username);
				}
				return l != null;
			}
		};
	}

	static ChatStore.Event added(final String username) {
		return new ChatStore.Event() {
			boolean deliver() {
				EMContactListener l = listener;
				if (l != null) {
					l.onContactAdded(Collections.singletonList(username));
				}
				return l != null;
			}
		};
	}

	static ChatStore.Event deleted(final String username) {
		return new ChatStore.Event() {
			boolean deliver() {
				EMContactListener l = listener;
				if (l != null) {
					l.onContactDeleted(Collections.singletonList(username));
				}
				return l != null;
			}
		};
	}
}

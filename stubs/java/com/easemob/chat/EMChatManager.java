// Stand-in for the Easemob chat SDK, written for this app: login, conversations, sending, friend requests.
// Callbacks run on the caller's thread.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private EMChatOptions options = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** An account is made on its first login; later logins must give its password. */
	public void login(String username, String password, EMCallBack callback) {
		String error = null;
		synchronized (ChatStore.LOCK) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				error = "用户名或密码为空";
			} else if (ChatStore.passwords.containsKey(username) && !ChatStore.passwords.get(username).equals(password)) {
				error = "用户名或密码错误";
			} else {
				// Any name not seen before gets an account with this password, unlike Easemob,
				// where logging in to an account never registered on the server fails.
				ChatStore.passwords.put(username, password);
				ChatStore.currentUser = username;
			}
		}
		if (error != null) {
			callback.onError(ChatStore.ERROR_ACCOUNT, error);
			return;
		}
		for (EMConnectionListener listener : connectionListeners()) {
			listener.onConnected();
		}
		callback.onSuccess();
		ChatStore.flush();
	}

	public void logout() {
		synchronized (ChatStore.LOCK) {
			ChatStore.currentUser = null;
		}
	}

	public String getCurrentUser() {
		return ChatStore.currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		synchronized (ChatStore.LOCK) {
			if (ChatStore.currentUser == null || nick == null) {
				return false;
			}
			ChatStore.nicks.put(ChatStore.currentUser, nick);
			return true;
		}
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener)) {
				connectionListeners.add(listener);
			}
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	private List<EMConnectionListener> connectionListeners() {
		synchronized (connectionListeners) {
			return new ArrayList<EMConnectionListener>(connectionListeners);
		}
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "com.easemob.chat.incomingvoicecall";
	}

	/** Conversations live in memory: nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversation with a user or a group, made on first use. */
	public EMConversation getConversation(String username) {
		synchronized (ChatStore.LOCK) {
			if (ChatStore.currentUser == null) {
				return new EMConversation(username);
			}
			return ChatStore.conversation(ChatStore.currentUser, username);
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (ChatStore.LOCK) {
			if (ChatStore.currentUser == null) {
				return new Hashtable<String, EMConversation>();
			}
			return ChatStore.conversationsOf(ChatStore.currentUser);
		}
	}

	public boolean deleteConversation(String username) {
		synchronized (ChatStore.LOCK) {
			if (ChatStore.currentUser == null) {
				return false;
			}
			return ChatStore.conversationsOf(ChatStore.currentUser).remove(username) != null;
		}
	}

	/** Files the message in the sender's conversation and in the addressee's (each member's, for a group). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String error = ChatStore.send(ChatStore.currentUser, message);
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(ChatStore.ERROR_MESSAGE, error);
		}
	}

	/** Accepts a friend request from the user: both become friends. */
	public void acceptInvitation(String username) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String me = takeInvitation(username);
			ChatStore.contactsOf(me).add(username);
			ChatStore.contactsOf(username).add(me);
			ChatStore.post(username, EMContactManager.agreed(me));
			ChatStore.post(username, EMContactManager.added(me));
			ChatStore.post(me, EMContactManager.added(username));
		}
		ChatStore.flush();
	}

	public void refuseInvitation(String username) throws EaseMobException {
		synchronized (ChatStore.LOCK) {
			String me = takeInvitation(username);
			ChatStore.post(username, EMContactManager.refused(me));
		}
		ChatStore.flush();
	}

	private String takeInvitation(String username) throws EaseMobException {
		String me = ChatStore.requireUser();
		Map<String, String> from = ChatStore.invitations.get(me);
		if (from == null || !from.containsKey(username)) {
			throw new EaseMobException(ChatStore.ERROR_CONTACT, "没有该好友请求");
		}
		from.remove(username);
		return me;
	}
}

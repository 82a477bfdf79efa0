// Stand-in for the Easemob chat SDK, written for this app: a chat message.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private static final AtomicLong ids = new AtomicLong();

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId;
	private String to;
	private final Map<String, String> attributes = new HashMap<String, String>();
	String from;
	String userName;
	long msgTime;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = System.currentTimeMillis() + "-" + ids.incrementAndGet();
		message.msgTime = System.currentTimeMillis();
		message.from = ChatStore.currentUser;
		return message;
	}

	EMMessage copy() {
		EMMessage copy = new EMMessage(type);
		copy.chatType = chatType;
		copy.body = body;
		copy.msgId = msgId;
		copy.to = to;
		copy.attributes.putAll(attributes);
		copy.from = from;
		copy.msgTime = msgTime;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/** The addressee: a user name or a group id. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	/** The id of the conversation the message is in: the other user, or the group. */
	public String getUserName() {
		if (userName != null) {
			return userName;
		}
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}
}

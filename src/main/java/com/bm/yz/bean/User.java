/*
 * A chat contact: username, nickname, header image and an unread count. UserDao stores the first
 * three and uses the username as the key. The unread count is not a table column, so it exists
 * only in memory.
 */
package com.bm.yz.bean;

/**
 * 聊天联系人
 */
public class User {

	private String username;
	private String nick;
	private String header;
	/** "申请与通知"的未读验证消息数 */
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}

// Stand-in for the Easemob chat SDK, written for this app: someone one can chat with.
package com.easemob.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}
}

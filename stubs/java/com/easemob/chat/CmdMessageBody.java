// Stand-in for the Easemob chat SDK, written for this app: the action of a CMD message.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}

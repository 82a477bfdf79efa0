// Stand-in for the Easemob chat SDK, written for this app: told when the chat account connects.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}

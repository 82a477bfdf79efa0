// Stand-in for the Easemob chat SDK, written for this app: told of applications to the logged-in user's
// groups and of the answers to their own; events for a user who is not logged in wait for the login.
package com.easemob.chat;

public interface GroupChangeListener {

	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);

	void onGroupDestroy(String groupId, String groupName);
}

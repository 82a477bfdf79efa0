// Stand-in for the Easemob chat SDK, written for this app: told of the logged-in user's friend requests
// and friends; events for a user who is not logged in wait for the login.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}

/*
 * Checks one-to-one chat in both directions. One user sends a text, then the test logs in as the
 * other user and opens the same chat. The sender's own row has no user-id line and the input is
 * cleared. On the other side the message counts as unread until the chat opens, after which its
 * row shows the sender's chat id and the unread count drops to zero.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.bm.yz.activity.ChatActivity;
import com.bm.yz.server.User;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends AppHarness {

	private static ChatActivity openChat(User with) {
		// The chat id is "easemob_" plus the user id, and chatType 1 is a one-to-one chat.
		Intent intent = intent(ChatActivity.class).putExtra("userId", "easemob_" + with.id).putExtra("chatType", 1);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void sentTextReachesTheOtherUserUnreadUntilOpened() {
		User sender = newUser("甲", "chatpass1");
		User receiver = newUser("乙", "chatpass2");
		// Both users log in once so both chat accounts exist, and the sender is the user logged in
		// last.
		logIn(receiver, "chatpass2");
		logIn(sender, "chatpass1");

		ChatActivity chat = openChat(receiver);
		fill(chat.getWindow().getDecorView(), R.id.et_message, "你好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("你好", text(row(chat, 0), R.id.tv_chatcontent));
		// The sender's own row has no user-id line.
		assertNull(row(chat, 0).findViewById(R.id.tv_userid));
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.et_message));

		// Logging in as the receiver switches the chat account, so the receiver's conversation
		// with the sender can be read.
		logIn(receiver, "chatpass2");
		assertEquals(1, EMChatManager.getInstance().getConversation("easemob_" + sender.id).getUnreadMsgCount());
		ChatActivity received = openChat(sender);
		assertEquals("你好", text(row(received, 0), R.id.tv_chatcontent));
		assertEquals("easemob_" + sender.id, text(row(received, 0), R.id.tv_userid));
		// Opening the chat marks its message as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("easemob_" + sender.id).getUnreadMsgCount());
	}
}

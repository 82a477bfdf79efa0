/*
 * Tests the messaging screens against the test server and the chat client. Each test first seeds
 * messages by logging in as the sender through the shared chat manager and sending. It then logs
 * in as the recipient and opens MainActivity's conversation list, a ChatActivity or a screen
 * reached from them. It checks rows, unread badges, the intents those screens start, and their
 * toasts. The cases are: ordinary conversations, operator messages gathered in the system row, a
 * received file downloaded or failing, and a group conversation together with the list as seen
 * logged out.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.ShowNormalFileActivity;
import com.bm.yz.activity.SysMsg;
import com.bm.yz.fragment.ChatAllHistoryFragment;
import com.bm.yz.server.User;
import com.bm.yz.utils.MD5Tools;
import com.easemob.EMCallBack;
import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MessagesTest extends AppHarness {

	/**
	 * Callback that ignores success, error and progress, so a failed login or send is not reported
	 * here; the assertions that follow are what catch it.
	 */
	private static final EMCallBack NOTHING = new EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String message) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};

	/** Sends a message from the chat account's own client; "attr" as the operator's messages carry it. */
	private static void send(String from, String password, String to, MessageBody body, String attr) throws Exception {
		// Each send logs the shared chat manager in as the sender first, so the message goes out
		// from that account; the password is used as given.
		EMChatManager.getInstance().login(from, password, NOTHING);
		// A FileMessageBody makes a FILE message; any other body makes a TXT message.
		EMMessage message = EMMessage.createSendMessage(body instanceof FileMessageBody ? EMMessage.Type.FILE : EMMessage.Type.TXT);
		message.addBody(body);
		message.setReceipt(to);
		// Only the operator's messages pass "sys" here; ordinary user messages pass null and carry
		// no attribute.
		if (attr != null) {
			message.setAttribute("attr", attr);
		}
		EMChatManager.getInstance().sendMessage(message, NOTHING);
		// Keeps consecutive sends apart in time; the tests check which message of a conversation
		// came last.
		Thread.sleep(2);
	}

	private static void send(User from, String password, User to, String text) throws Exception {
		// Chat accounts are named "easemob_" plus the user id, and the chat password is the MD5 of
		// the plain password, the same form the file test sends with.
		send("easemob_" + from.id, MD5Tools.encodeByMD5(password), "easemob_" + to.id, new TextMessageBody(text), null);
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	@Test
	public void conversationsShowLastMessageAndUnreadOpenOnTapAndGoOnLongPress() throws Exception {
		final User a = newUser("收信", "convpass1");
		User b = newUser("来信乙", "convpass2");
		final User c = newUser("来信丙", "convpass3");
		send(b, "convpass2", a, "第一句");
		send(b, "convpass2", a, "第二句");
		send(c, "convpass3", a, "在吗");
		// Two conversations give three rows, so position 0 holds a row besides them and
		// conversations start at position 1.
		final MainActivity main = FriendsTest.showConversations(logIn(a, "convpass1"));
		assertEquals(3, list(main).getAdapter().getCount());
		// Row text may fill in after the list is shown, so this waits until row 1 names c, whose
		// message was sent last and so comes first.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "来信丙".equals(text(row(main, 1), R.id.name));
			}
		}));
		assertEquals("在吗", text(row(main, 1), R.id.content));
		// Badges count unread messages per conversation: c sent one, b sent two.
		assertEquals("1", text(row(main, 1), R.id.unread_msg_number));
		assertEquals("第二句", text(row(main, 2), R.id.content));
		assertEquals("2", text(row(main, 2), R.id.unread_msg_number));

		// Tapping c's row opens ChatActivity with c's chat account as "userId".
		list(main).performItemClick(row(main, 1), 1, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("easemob_" + c.id, chat.getStringExtra("userId"));
		// Long-pressing b's row at position 2 consumes the press, drops the row from the list and
		// deletes b's conversation from the chat manager.
		assertTrue(list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, 2, 0));
		assertEquals(2, list(main).getAdapter().getCount());
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("easemob_" + b.id));
	}

	@Test
	public void adminMessagesShowInTheSystemRowAndSysMsgClearsTheirCount() throws Exception {
		User a = newUser("用户", "syspass1");
		// The operator account "admin" logs in with a plain password, not an MD5; its "sys"
		// messages appear as one system row.
		send("admin", "operator", "easemob_" + a.id, new TextMessageBody("欢迎使用"), "sys");
		send("admin", "operator", "easemob_" + a.id, new TextMessageBody("活动通知"), "sys");
		MainActivity main = FriendsTest.showConversations(logIn(a, "syspass1"));
		View row = row(main, 1);
		assertEquals("系统消息", text(row, R.id.name));
		assertEquals("活动通知", text(row, R.id.content));
		assertEquals("2", text(row, R.id.unread_msg_number));

		list(main).performItemClick(row, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// SysMsg lists the operator's messages newest first and, once opened, leaves the "admin"
		// conversation with no unread messages.
		SysMsg sys = open(SysMsg.class, intent);
		ListView messages = (ListView) sys.findViewById(R.id.sysmsg_list);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("活动通知", text(row(messages, 0), R.id.msg_content));
		assertEquals("欢迎使用", text(row(messages, 1), R.id.msg_content));
		assertEquals(0, EMChatManager.getInstance().getConversation("admin").getUnreadMsgCount());
		((ChatAllHistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).refresh();
		// After the fragment refreshes, the read count shows as a hidden badge, not as "0".
		assertEquals(View.INVISIBLE, row(main, 1).findViewById(R.id.unread_msg_number).getVisibility());
	}

	@Test
	public void receivedFileIsDownloadedAndOpenedOrItsFailureShown() throws Exception {
		User a = newUser("收件", "filepass1");
		User b = newUser("发件", "filepass2");
		// The server's store is locked while a file is added, since the store is shared with the
		// running server.
		synchronized (server.store) {
			server.store.putFile("plan.txt", "text/plain", "周末计划".getBytes(StandardCharsets.UTF_8));
		}
		send("easemob_" + b.id, MD5Tools.encodeByMD5("filepass2"), "easemob_" + a.id, new FileMessageBody("plan.txt", server.fileUrl("plan.txt")), null);
		logIn(a, "filepass1");
		Intent toChat = intent(ChatActivity.class).putExtra("userId", "easemob_" + b.id);
		// Only the file message exists in this chat, so it is row 0.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		View fileRow = row(chat, 0);
		assertEquals("plan.txt", text(fileRow, R.id.tv_file_name));
		fileRow.performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		final ShowNormalFileActivity show = open(ShowNormalFileActivity.class, intent);
		// ShowNormalFileActivity downloads the file and finishes; on success it starts an
		// ACTION_VIEW on the local copy, whose bytes match those stored on the server.
		assertTrue(waitForFinish(show));
		Intent open = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		File file = new File(open.getData().getPath());
		assertEquals("周末计划", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// "gone.txt" was never put in the store, so the server answers 404; the toast shows that
		// status, no local file remains and no viewer is started.
		FileMessageBody gone = new FileMessageBody("gone.txt", server.fileUrl("gone.txt"));
		final ShowNormalFileActivity failed = Robolectric.buildActivity(ShowNormalFileActivity.class,
				intent(ShowNormalFileActivity.class).putExtra("msgbody", gone)).setup().get();
		assertTrue(waitForFinish(failed));
		assertEquals("下载文件失败：404 Not Found", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(gone.getLocalUrl()).exists());
		assertEquals(null, shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void groupConversationOpensAsGroupChatAndLoggedOutListAsksToLogIn() throws Exception {
		User a = newUser("群员", "grpchat1");
		// Group "reading" is created with a as its member, so a can post in it after logging in.
		ChatStore.createGroup("reading", "读书会", "easemob_" + a.id);
		Intent mainIntent = logIn(a, "grpchat1");
		// A "chatType" of 2 together with "groupId" opens the group chat instead of a one-to-one
		// chat.
		Intent toGroup = intent(ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", "reading");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toGroup).setup().get();
		fill(chat.getWindow().getDecorView(), R.id.et_message, "今晚读第三章");
		chat.findViewById(R.id.btn_send).performClick();
		// The controller is kept so that the same activity can be driven through its lifecycle
		// again after logout.
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		MainActivity main = shown.get();
		openSection(main, "消息");
		assertEquals("读书会", text(row(main, 1), R.id.name));
		assertEquals("今晚读第三章", text(row(main, 1), R.id.content));
		// The group row opens its chat with the same "chatType" 2 and "groupId" extras used to
		// post.
		list(main).performItemClick(row(main, 1), 1, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(2, opened.getIntExtra("chatType", 0));
		assertEquals("reading", opened.getStringExtra("groupId"));

		// With the login flag cleared, restarting the activity rebuilds the list as for a
		// logged-out user: a single row.
		YzApplication.isLogin = false;
		shown.pause().stop().restart().start().resume();
		assertEquals(1, list(main).getCount());
		// A fresh MainActivity with no login also shows one row; tapping it only toasts that the
		// user is not logged in and starts nothing.
		MainActivity loggedOut = FriendsTest.showConversations(intent(MainActivity.class));
		assertEquals(1, list(loggedOut).getAdapter().getCount());
		list(loggedOut).performItemClick(row(loggedOut, 0), 0, 0);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(loggedOut).getNextStartedActivity());
	}
}

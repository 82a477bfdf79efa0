/*
 * Robolectric tests drive the friend screens and the friend and group request screens end to end,
 * against the harness's server store and the chat SDK's contact and group managers. Private
 * helpers cover the shared steps: opening a user's page, sending a request from the add pop-up,
 * making two users friends, and opening the verification list from the conversation list. Tests
 * chain these helpers while switching the logged-in user. Results are then read back in three
 * places: the visible views, the `server.store` maps, and the SDK or the app's contact list. That
 * way a flow is checked on the layers it is meant to change.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.yz.activity.AlertDialog;
import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.FriendAddPopActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.NewFriendsMsgActivity;
import com.bm.yz.activity.OtherInfoActivity;
import com.bm.yz.adapter.NewFriendsMsgAdapter;
import com.bm.yz.bean.InviteMessage;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.InviteMessgeDao;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.server.User;
import com.bm.yz.utils.InfoCache;
import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsTest extends AppHarness {

	/** The user's page once the server's details are shown. */
	private static PersonalInfoActivity openPage(final User of) {
		// The extra carries the plain server id. Chat-side ids used elsewhere in these tests are
		// the same id prefixed with "easemob_".
		Intent intent = intent(PersonalInfoActivity.class).putExtra("userId", of.id);
		final PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
		// Seeing the nickname shows that the server's answer has been bound to the views, so
		// callers can read the other detail fields as soon as this returns.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return of.nickname.equals(text(page.getWindow().getDecorView(), R.id.tv_nickname));
			}
		}));
		return page;
	}

	/** Sends a friend request from FriendAddPopActivity, as the contact search opens it. */
	private static FriendAddPopActivity sendRequest(User to, String reason) {
		// The pop-up gets a `UserInfo` holding just the target's id and nickname, under the extra
		// "item". `addPopWithoutItsUserCloses` shows that the pop-up finishes when this extra is
		// absent.
		UserInfo item = new UserInfo();
		item.id = to.id;
		item.nickname = to.nickname;
		Intent intent = intent(FriendAddPopActivity.class).putExtra("item", item);
		FriendAddPopActivity pop = Robolectric.buildActivity(FriendAddPopActivity.class, intent).setup().get();
		fill(pop.getWindow().getDecorView(), R.id.info, reason);
		// The helper returns right after the click without waiting. Callers wait for the toast, or
		// read the pop-up's next started activity, themselves.
		pop.findViewById(R.id.send).performClick();
		return pop;
	}

	/** MainActivity showing the conversation list, opened from the menu's 消息 section. */
	static MainActivity showConversations(Intent mainIntent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		openSection(main, "消息");
		return main;
	}

	/** A and B become friends as the app makes them: A's request, B's acceptance in the chat and on the server. */
	private static void befriend(User a, String passwordA, User b, String passwordB) throws Exception {
		logIn(a, passwordA);
		// A's side goes through the SDK as an invitation, and B then accepts it. B must be the
		// logged-in user for `acceptInvitation`, which is why `switchTo` runs between the two
		// calls.
		EMContactManager.getInstance().addContact("easemob_" + b.id, "");
		switchTo(b, passwordB);
		EMChatManager.getInstance().acceptInvitation("easemob_" + a.id);
		// The friendship is recorded on the server in both directions while holding the store's
		// lock. Server-side checks later see A and B as friends, and deletion tests can watch one
		// side disappear.
		synchronized (server.store) {
			server.store.friendsOf(a.id).put(b.id, "");
			server.store.friendsOf(b.id).put(a.id, "");
		}
	}

	/** The verification list that the conversation list's first row opens. */
	private static NewFriendsMsgActivity openRequests(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		// Row 0 of the conversation list is the entry that opens the verification list. The click
		// only records a started intent, which `getNextStartedActivity` takes and `open` replays.
		list.performItemClick(row(main, 0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return open(NewFriendsMsgActivity.class, intent);
	}

	@Test
	public void pageShowsDetailsAndAddButtonSendsTheRequestWithItsReason() {
		User a = newUser("小甲", "pagepass1");
		User b = newUser("小乙", "pagepass2");
		// These fields are set after `newUser` and still show on the page. So the server answers
		// from the same `User` object the test holds.
		b.name = "李乙";
		b.word = "爱打球";
		b.schoolName = "一中";
		logIn(a, "pagepass1");
		PersonalInfoActivity page = openPage(b);
		View root = page.getWindow().getDecorView();
		assertEquals("李乙", text(root, R.id.tv_name));
		assertEquals("爱打球", text(root, R.id.tv_sign));
		assertEquals("一中", text(root, R.id.tv_school));
		// A non-friend's page hides the chat row; the friends test later expects it `VISIBLE`.
		assertEquals(View.GONE, page.findViewById(R.id.rl_chat).getVisibility());

		page.findViewById(R.id.tv_friend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("小乙", text(dialog.getWindow().getDecorView(), R.id.tv_nickname));
		assertEquals("我是 小甲，想加你为好友", text(dialog.getWindow().getDecorView(), R.id.et_message));
		fill(dialog.getWindow().getDecorView(), R.id.et_message, "我是小甲");
		dialog.findViewById(R.id.tv_send).performClick();
		assertTrue(waitForToast("发送请求成功,等待对方验证"));

		// `MainActivity` is started as B before B's invitation store is read, and exactly one
		// pending entry from A is expected there.
		Robolectric.buildActivity(MainActivity.class, switchTo(b, "pagepass2")).setup();
		List<InviteMessage> msgs = new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList();
		assertEquals(1, msgs.size());
		assertEquals("easemob_" + a.id, msgs.get(0).getFrom());
		assertEquals("我是小甲", msgs.get(0).getReason());
		assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, msgs.get(0).getStatus());
	}

	@Test
	public void requestsAreListedWithTheirCountAndAcceptedOrRefused() throws Exception {
		User a = newUser("阿甲", "reqpass1");
		User b = newUser("阿乙", "reqpass2");
		User c = newUser("阿丙", "reqpass3");
		logIn(a, "reqpass1");
		sendRequest(b, "我是阿甲");
		assertTrue(waitForToast("发送请求成功,等待对方验证"));
		switchTo(c, "reqpass3");
		sendRequest(b, "我是阿丙");
		assertTrue(waitForToast("发送请求成功,等待对方验证"));

		MainActivity main = showConversations(switchTo(b, "reqpass2"));
		// The badge on the first conversation row counts both pending requests, from A and from C.
		assertEquals("2", text(row(main, 0), R.id.unread_msg_number));
		final NewFriendsMsgActivity requests = openRequests(main);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// C asked last and sits at row 0, above A, so the list shows the newest request
				// first.
				return "阿丙".equals(text(row(requests, 0), R.id.name)) && "阿甲".equals(text(row(requests, 1), R.id.name));
			}
		}));
		assertEquals("我是阿甲", text(row(requests, 1), R.id.content));

		// The row view is captured once, and its status is polled on that same view. The accept
		// click must therefore update it in place.
		final View fromA = row(requests, 1);
		fromA.findViewById(R.id.accpet).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "已同意".equals(text(fromA, R.id.status));
			}
		}));
		final View fromC = row(requests, 0);
		fromC.findViewById(R.id.reject).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "已拒绝".equals(text(fromC, R.id.status));
			}
		}));
		// Accepting writes the friendship on the server both ways. Refusing writes nothing, and C
		// is also not added to B's SDK contacts.
		assertTrue(server.store.friends.get(b.id).containsKey(a.id) && server.store.friends.get(a.id).containsKey(b.id));
		assertFalse(server.store.friends.get(b.id).containsKey(c.id));
		assertTrue(YzApplication.getInstance().getContactList().containsKey("easemob_" + a.id));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("easemob_" + c.id));
		// A freshly opened list still shows A's request as accepted, so the status is stored with
		// the message and not only in the row.
		assertEquals("已同意", text(row(openRequests(main), 1), R.id.status));
		// the app started anew reads the saved contacts
		assertTrue(new YzApplication().getContactList().containsKey("easemob_" + a.id));
	}

	@Test
	public void friendsNoteIsKeptAndDeletingEndsTheFriendship() throws Exception {
		User a = newUser("老甲", "notepass1");
		User b = newUser("老乙", "notepass2");
		befriend(a, "notepass1", b, "notepass2");
		// Starting `MainActivity` as A loads A's contacts, which must already include B from
		// `befriend`.
		Robolectric.buildActivity(MainActivity.class, switchTo(a, "notepass1")).setup();
		assertTrue(YzApplication.getInstance().getContactList().containsKey("easemob_" + b.id));
		Intent toChat = intent(ChatActivity.class).putExtra("userId", "easemob_" + b.id);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		fill(chat.getWindow().getDecorView(), R.id.et_message, "老同学好");
		chat.findViewById(R.id.btn_send).performClick();

		PersonalInfoActivity page = openPage(b);
		View root = page.getWindow().getDecorView();
		// For a friend, the friend button reads "删除" and the chat row is shown.
		assertEquals("删除", text(root, R.id.tv_friend));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_chat).getVisibility());
		fill(root, R.id.et_remarks, "老同学");
		// The note is saved to the server. A newly opened page reads "老同学" back, which shows it
		// was not only kept in the edit box.
		page.findViewById(R.id.iv_modify).performClick();
		assertTrue(waitForToast("修改成功"));
		assertEquals("老同学", text(openPage(b).getWindow().getDecorView(), R.id.et_remarks));

		// The first pass ticks the box in the delete dialog and then cancels, so nothing is
		// deleted. The second pass opens the dialog again and confirms.
		page.findViewById(R.id.tv_friend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_delet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_pop_quxiao).performClick();
		page.findViewById(R.id.tv_friend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_popu_queren).performClick();
		assertTrue(waitForFinish(page));
		// Deletion is one-sided on the server: A loses B, but B keeps A. On A's device the SDK
		// contact, the app's contact entry and the conversation all go.
		assertFalse(server.store.friendsOf(a.id).containsKey(b.id));
		assertTrue(server.store.friendsOf(b.id).containsKey(a.id));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("easemob_" + b.id));
		assertFalse(YzApplication.getInstance().getContactList().containsKey("easemob_" + b.id));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("easemob_" + b.id));
		// After deletion a fresh page leaves the friend button's text empty instead of "删除".
		assertEquals("", text(openPage(b).getWindow().getDecorView(), R.id.tv_friend));
	}

	@Test
	public void addingOneselfOrAFriendIsRefusedAsTheCodeSays() throws Exception {
		User a = newUser("自己", "selfpass1");
		User b = newUser("朋友", "selfpass2");
		logIn(a, "selfpass1");
		PersonalInfoActivity page = openPage(a);
		page.findViewById(R.id.tv_friend).performClick();
		// Sending to oneself does not call the server. The page starts `AlertDialog` with the
		// message under "msg" and finishes itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
		Intent alert = shadowOf(page).getNextStartedActivity();
		assertEquals("不能添加自己", alert.getStringExtra("msg"));
		assertTrue(page.isFinishing());
		AlertDialog shown = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		assertEquals("不能添加自己", text(shown.getWindow().getDecorView(), R.id.alert_message));
		shown.findViewById(R.id.btn_cancel).performClick();
		assertTrue(shown.isFinishing());

		befriend(a, "selfpass1", b, "selfpass2");
		switchTo(a, "selfpass1");
		FriendAddPopActivity pop = sendRequest(b, "再加一次");
		// A repeat request to an existing friend is answered with the same alert activity. The
		// null toast shows that no success toast was shown in this test.
		assertEquals("你已经申请过了", shadowOf(pop).getNextStartedActivity().getStringExtra("msg"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersReachTheRequesterAndClearingEmptiesTheList() throws Exception {
		User a = newUser("问者", "anspass1");
		User b = newUser("应者", "anspass2");
		User c = newUser("拒者", "anspass3");
		logIn(a, "anspass1");
		// A sends invitations to both B and C through the SDK. B accepts and C refuses, and each
		// answer is made while that user is logged in.
		EMContactManager.getInstance().addContact("easemob_" + b.id, "");
		EMContactManager.getInstance().addContact("easemob_" + c.id, "");
		switchTo(b, "anspass2");
		EMChatManager.getInstance().acceptInvitation("easemob_" + a.id);
		switchTo(c, "anspass3");
		EMChatManager.getInstance().refuseInvitation("easemob_" + a.id);

		MainActivity main = showConversations(switchTo(a, "anspass1"));
		// The two answers appear as two unread items on A's request entry, newest first: C's
		// refusal at row 0 with its accept button `INVISIBLE`, then B's acceptance.
		assertEquals("2", text(row(main, 0), R.id.unread_msg_number));
		NewFriendsMsgActivity requests = openRequests(main);
		assertEquals("已拒绝", text(row(requests, 0), R.id.status));
		assertEquals(View.INVISIBLE, row(requests, 0).findViewById(R.id.accpet).getVisibility());
		assertEquals("已同意", text(row(requests, 1), R.id.status));
		assertTrue(YzApplication.getInstance().getContactList().containsKey("easemob_" + b.id));
		// The right-hand title button clears both the adapter and the stored invitation messages.
		requests.findViewById(R.id.tv_right).performClick();
		assertEquals(0, ((ListView) requests.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue(new InviteMessgeDao(requests).getMessagesList().isEmpty());
	}

	@Test
	public void groupApplicationsAreAcceptedOrDeclinedFromTheList() throws Exception {
		User owner = newUser("群主", "grppass1");
		User a = newUser("申请甲", "grppass2");
		User c = newUser("申请丙", "grppass3");
		String groupId;
		// The group is written straight into the store with only the owner in "members".
		// `ChatStore` gets a matching SDK group, so both sides exist before anyone applies.
		synchronized (server.store) {
			groupId = "g" + server.store.newId("group");
			JsonObject group = new JsonObject();
			group.addProperty("id", groupId);
			group.addProperty("name", "篮球群");
			group.add("members", new JsonArray());
			group.getAsJsonArray("members").add(owner.id);
			server.store.groups.put(groupId, group);
		}
		ChatStore.createGroup(groupId, "篮球群", "easemob_" + owner.id);
		logIn(a, "grppass2");
		EMGroupManager.getInstance().applyJoinToGroup(groupId, "求加入");
		switchTo(c, "grppass3");
		EMGroupManager.getInstance().applyJoinToGroup(groupId, "求加入");

		NewFriendsMsgActivity requests = openRequests(showConversations(switchTo(owner, "grppass1")));
		// C applied after A and is at row 0, so A's application is row 1. A group request also
		// shows the group's name and its `ll_group` block.
		final View fromA = row(requests, 1);
		assertEquals("篮球群", text(fromA, R.id.tv_groupName));
		assertEquals(View.VISIBLE, fromA.findViewById(R.id.ll_group).getVisibility());
		fromA.findViewById(R.id.accpet).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "已同意".equals(text(fromA, R.id.status));
			}
		}));
		final View fromC = row(requests, 0);
		fromC.findViewById(R.id.reject).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "已拒绝".equals(text(fromC, R.id.status));
			}
		}));
		// Accepting adds A to both the server's member array and the SDK group's members.
		// Rejecting adds C to neither.
		JsonArray members = server.store.groups.get(groupId).getAsJsonArray("members");
		assertTrue(members.contains(new JsonPrimitive(a.id)) && !members.contains(new JsonPrimitive(c.id)));
		List<String> chatMembers = EMGroupManager.getInstance().getGroupFromServer(groupId).getMembers();
		assertTrue(chatMembers.contains("easemob_" + a.id) && !chatMembers.contains("easemob_" + c.id));
	}

	@Test
	public void addPopWithoutItsUserCloses() {
		assertTrue(Robolectric.buildActivity(FriendAddPopActivity.class).setup().get().isFinishing());
	}

	@Test
	public void deletingWithTheBoxUntickedKeepsTheOtherSidesList() throws Exception {
		User a = newUser("删者", "delpass1");
		User b = newUser("被删者", "delpass2");
		befriend(a, "delpass1", b, "delpass2");
		switchTo(a, "delpass1");
		// `OtherInfoActivity` is a second page that offers deletion. Its confirmation is a
		// `PopupWindow`, not a dialog, so it is found through the application's shadow.
		OtherInfoActivity info = open(OtherInfoActivity.class, intent(OtherInfoActivity.class).putExtra("userId", b.id));
		// The button only reads "删除好友" once the friendship is known, so the test waits for that
		// text before clicking.
		assertTrue(waitForText(info, R.id.other_info_commit, "删除好友"));
		info.findViewById(R.id.other_info_commit).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.iv_delet).performClick();
		popup.findViewById(R.id.login_popu_queren).performClick();
		assertTrue(waitForFinish(info));
		assertFalse(server.store.friendsOf(a.id).containsKey(b.id));
		// As on `PersonalInfoActivity`, the server keeps B's side of the friendship.
		assertTrue(server.store.friendsOf(b.id).containsKey(a.id));
	}

	/**
	 * Builds a pending friend invitation locally, without sending anything, stamped with the
	 * current time.
	 */
	private static InviteMessage invite(User from, String reason) {
		InviteMessage msg = new InviteMessage();
		msg.setFrom("easemob_" + from.id);
		msg.setReason(reason);
		msg.setTime(System.currentTimeMillis());
		msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
		return msg;
	}

	@Test
	public void aRequestRowReusedBeforeItsSendersDetailsArriveKeepsTheNewSender() {
		final User a = newUser("慢甲", "slowpass1");
		User b = newUser("快乙", "slowpass2");
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(Robolectric.buildActivity(Activity.class).setup().get(), 1, new ArrayList<String>());
		// The list is given B then A, yet position 1 shows B's name. In this adapter position 0 is
		// the last message of the list and position 1 the first.
		adapter.initMesses(Arrays.asList(invite(b, "我是快乙"), invite(a, "我是慢甲")));
		assertTrue(waitForText(adapter.getView(1, null, null), R.id.name, "快乙"));
		// Row 0 (A, not yet looked up) starts A's name lookup, and the same view is then reused at
		// once for position 1 (B). When A's name later reaches `InfoCache`, the reused row must
		// still read B's name.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return InfoCache.getInstance().getNameByPath(a.id) != null;
			}
		}));
		assertEquals("快乙", text(row, R.id.name));
	}

	@Test
	public void aGroupInvitationWhoseJoiningFailsIsNotShownAgreed() throws Exception {
		User owner = newUser("邀者", "invpass1");
		Intent mainIntent = logIn(newUser("受邀", "invpass2"), "invpass2");
		InviteMessage msg = invite(owner, "邀请您加入足球群");
		// "g-none" is a group id the server does not have. The message is saved straight into the
		// DAO, so it appears as a group invitation without any SDK call.
		msg.setGroupId("g-none");
		msg.setGroupName("足球群");
		new InviteMessgeDao(RuntimeEnvironment.getApplication()).saveMessage(msg);
		View row = row(openRequests(showConversations(mainIntent)), 0);
		row.findViewById(R.id.accpet).performClick();
		assertTrue(waitForToast("同意失败: 群组不存在"));
		// The failure toast carries the reason, and the accept button stays visible so the
		// invitation can be tried again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.accpet).getVisibility());
	}

	@Test
	public void anUnknownUsersPageIgnoresItsButtons() {
		logIn(newUser("来访", "seenpass1"), "seenpass1");
		// "none" names no user, so the page shows "用户不存在". The friend and note buttons must then
		// do nothing: no dialog, no crash, and the page stays open.
		PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class,
				intent(PersonalInfoActivity.class).putExtra("userId", "none")).setup().get();
		assertTrue(waitForToast("用户不存在"));
		page.findViewById(R.id.tv_friend).performClick();
		page.findViewById(R.id.iv_modify).performClick();
		assertFalse(page.isFinishing());
	}
}

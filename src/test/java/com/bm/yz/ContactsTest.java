/*
 * Tests the contacts and friend-finding screens. Friendships and online state are written straight
 * into server.store, both ways, before the user logs in. The contacts section must list friends
 * sorted by name with notes and status, the user's own groups, and a search filter. Add-friend
 * forms are driven through their pickers and list dialogs, and the results screen must show only
 * matching users. Other tests check that rows become tappable again and dialogs close after a
 * request fails.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bm.yz.activity.FirendAddActivity;
import com.bm.yz.activity.FriendSearchResultActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppHarness {

	/** A student of 江苏省南京市, entered in year, with interests 篮球 and 音乐 and label 理工. */
	private static User student(String nickname, String sex, String schoolId, String year) {
		// All these students share the password "student".
		User user = newUser(nickname, "student");
		user.sex = sex;
		// These ids match the add-friends picks below: province and city 1, the college, label 1,
		// and interests 1 and 3.
		user.provinceId = "1";
		user.cityId = "1";
		user.schoolId = schoolId;
		user.collegeId = "1";
		user.startYear = year;
		user.interestId = "1,3";
		user.lablesId = "1";
		return user;
	}

	private static View child(ExpandableListView list, int group, int child) {
		// Builds the child row fresh from the adapter, with no convertView, so it reflects the
		// adapter's current data without a layout pass.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** Taps the latest list dialog's row showing this text, once the dialog has rows. */
	private static void choose(final String text) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The dialog fills its list asynchronously, so the test waits for rows before
				// searching them.
				View list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv);
				return list != null && ((ListView) list).getCount() > 0;
			}
		}));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(text(row(list, i), R.id.user_line_tv))) {
				// Clicks by position with the position as id. If no row matches, nothing is
				// clicked and the caller's later checks fail.
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	private static ListView results(Intent intent) {
		FriendSearchResultActivity screen = open(FriendSearchResultActivity.class, intent);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// The wait's result is ignored, so an empty result list comes back with zero rows for
		// callers to assert on.
		waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void contactsListFriendsByPinyinAndTheUsersGroups() throws Exception {
		User a = newUser("联系人甲", "ctpass1");
		User zhang = newUser("张三", "ctpass2");
		User li = newUser("李四", "ctpass3");
		User wu = newUser("阿五", "ctpass4");
		// Holds the store's lock while writing both directions of each friendship.
		synchronized (server.store) {
			for (User friend : new User[] { zhang, li, wu }) {
				// Only one friend gets a note; it is shown in brackets before the name.
				server.store.friendsOf(a.id).put(friend.id, friend == li ? "老李" : "");
				server.store.friendsOf(friend.id).put(a.id, "");
			}
			// Marks that friend online, which the status text and the "1" count below rely on.
			server.store.online.add(li.id);
		}
		String id = GroupsTest.newGroup(a, "学习小组", "1");
		// Another user's group must not appear in this user's group list.
		GroupsTest.newGroup(zhang, "别人的群", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "ctpass1")).setup().get();
		openSection(main, "联系人");
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return adapter.getChildrenCount(0) == 3;
			}
		}));
		// Friends are sorted by the pinyin of their names, so a, l, z gives the order checked.
		assertEquals("阿五", text(child(list, 0, 0), R.id.item_name));
		assertEquals("(老李)李四", text(child(list, 0, 1), R.id.item_name));
		assertEquals("张三", text(child(list, 0, 2), R.id.item_name));
		assertEquals("在线", text(child(list, 0, 1), R.id.item_status));
		assertEquals("离线", text(child(list, 0, 2), R.id.item_status));
		View friends = adapter.getGroupView(0, true, null, list);
		// The friends group header shows friends online over the total: "1" and "/3".
		assertEquals("1", text(friends, R.id.groupcount));
		assertEquals("/3", text(friends, R.id.groupcounts));
		assertEquals(1, adapter.getChildrenCount(1));
		// A group row shows its name, then a slash and its type's label.
		assertEquals("学习小组/学习", text(child(list, 1, 0), R.id.item_name));

		// The avatar opens the friend's profile with the plain id; the chat button uses the chat
		// id.
		child(list, 0, 2).findViewById(R.id.sdv_pic).performClick();
		assertEquals(zhang.id, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
		child(list, 0, 2).findViewById(R.id.chat_list).performClick();
		assertEquals("easemob_" + zhang.id, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
		child(list, 1, 0).findViewById(R.id.chat_list).performClick();
		Intent groupChat = shadowOf(main).getNextStartedActivity();
		// chatType 2 with groupId opens a group chat.
		assertEquals(2, groupChat.getIntExtra("chatType", 0));
		assertEquals(id, groupChat.getStringExtra("groupId"));

		main.findViewById(R.id.rl_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		fill(search.getWindow().getDecorView(), R.id.edit_note, "李");
		search.findViewById(R.id.search).performClick();
		// The search dialog filters the friends group down to friends matching the text, here one.
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals("(老李)李四", text(child(list, 0, 0), R.id.item_name));
	}

	@Test
	public void groupsShowWithoutFriendsAndAFriendWithoutNicknameOrNoteIsListedAndSearched() throws Exception {
		User a = newUser("联系人乙", "ctpass5");
		GroupsTest.newGroup(a, "独自的群", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "ctpass5")).setup().get();
		openSection(main, "联系人");
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		assertTrue(rows(list, 3));
		User blank = newUser("", "ctpass6");
		synchronized (server.store) {
			// A friend with an empty nickname and a null note must still be listed and must not
			// break the search.
			server.store.friendsOf(a.id).put(blank.id, null);
			server.store.friendsOf(blank.id).put(a.id, "");
		}
		// Reopening the section reloads contacts from the server, picking up the new friend.
		openSection(main, "联系人");
		final ExpandableListView again = (ExpandableListView) main.findViewById(R.id.expandableListView);
		assertTrue(rows(again, 4));
		main.findViewById(R.id.rl_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		fill(search.getWindow().getDecorView(), R.id.edit_note, "李");
		search.findViewById(R.id.search).performClick();
		assertEquals(0, again.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void addFriendsSectionFindsUsersByThePickedConditions() {
		User a = newUser("找人甲", "fdpass1");
		// Only this student matches every pick: the other two differ in sex and in school.
		User hong = student("小红", "1", "1", "2014");
		student("小明", "0", "1", "2014");
		student("小华", "1", "2", "2014");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "fdpass1")).setup().get();
		openSection(main, "添加好友");
		View form = main.findViewById(R.id.content);
		((RadioButton) main.findViewById(R.id.rb_women)).setChecked(true);
		main.findViewById(R.id.rl_school_province).performClick();
		GroupsTest.pick(main, "江苏省");
		main.findViewById(R.id.rl_school_city).performClick();
		GroupsTest.pick(main, "南京市");
		main.findViewById(R.id.rl_ta_school).performClick();
		GroupsTest.pick(main, "江宁大学");
		main.findViewById(R.id.rl_ta_major).performClick();
		choose("计算机学院");
		main.findViewById(R.id.rl_school_time).performClick();
		choose("2014");
		main.findViewById(R.id.rl_interest).performClick();
		// Interests are picked on a separate screen, whose result is handed back as the system
		// would do.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		UserChoiceActivity interests = open(UserChoiceActivity.class, started.intent);
		PickersTest.tap(interests, "音乐");
		interests.findViewById(R.id.tv_right).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
		main.findViewById(R.id.rl_ta_sign).performClick();
		GroupsTest.pick(main, "理工");
		assertEquals("江宁大学", text(form, R.id.tv_ta_school));
		assertEquals("计算机学院", text(form, R.id.tv_ta_major));
		assertEquals("音乐", text(form, R.id.tv_interest));

		// The search opens the results screen with the picked conditions.
		main.findViewById(R.id.tv_sousuo).performClick();
		ListView list = results(shadowOf(main).getNextStartedActivity());
		assertEquals(1, list.getCount());
		View row = row(list, 0);
		assertEquals("小红", text(row, R.id.item_name));
		assertEquals("添加", text(row, R.id.add));
		row.findViewById(R.id.sdv_pic).performClick();
		// The result row's avatar opens that user's profile.
		assertEquals(hong.id, shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void addFriendsRowsCanBeTappedAgainAfterTheirRequestFails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openSection(main, "添加好友");
		main.findViewById(R.id.rl_school_province).performClick();
		GroupsTest.pick(main, "江苏省");
		main.findViewById(R.id.rl_school_city).performClick();
		GroupsTest.pick(main, "南京市");
		main.findViewById(R.id.rl_ta_school).performClick();
		GroupsTest.pick(main, "江宁大学");
		// Both list requests below fail, and each row must become clickable again afterwards.
		OlderCampaignsTest.networkDown();
		final View major = main.findViewById(R.id.rl_ta_major);
		final View year = main.findViewById(R.id.rl_school_time);
		major.performClick();
		year.performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return major.isClickable() && year.isClickable();
			}
		}));
	}

	@Test
	public void olderSearchFormAsksForTheHigherPlaceFirstAndNamesAreRequired() {
		User a = newUser("旧表甲", "oldpass1");
		student("旧表红", "1", "1", "2010");
		student("旧表明", "0", "1", "2010");
		logIn(a, "oldpass1");
		FirendAddActivity form = Robolectric.buildActivity(FirendAddActivity.class).setup().get();
		// Tapping city before province, and school before city, toasts and opens nothing.
		form.findViewById(R.id.fr_add_friends_citytvgo_ll).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.fr_add_friends_schooltvgo_ll).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.fr_add_friends_sextvgo_ll).performClick();
		// The second option of the sex dialog; with year 2010, it leaves one of the two students
		// added.
		ShadowDialog.getLatestDialog().findViewById(R.id.alerdig_two_ll2).performClick();
		form.findViewById(R.id.fr_add_friends_datetvgo_ll).performClick();
		choose("2010");
		form.findViewById(R.id.fr_add_friends_commit).performClick();
		ListView list = results(shadowOf(form).getNextStartedActivity());
		assertEquals(1, list.getCount());
		assertEquals("旧表红", text(row(list, 0), R.id.item_name));

		// An empty name toasts instead of searching.
		open(FriendSearchResultActivity.class, intent(FriendSearchResultActivity.class).putExtra("searchName", ""));
		assertEquals("请输入您要搜索的同学姓名或昵称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedSearchClosesItsDialog() throws Exception {
		logIn(newUser("搜索者", "fspass1"), "fspass1");
		// The results screen's first request fails, and the screen must show the network error and
		// close its progress dialog.
		failOnce("user/getList");
		open(FriendSearchResultActivity.class, intent(FriendSearchResultActivity.class).putExtra("searchName", "某人"));
		assertTrue(waitForToast(RuntimeEnvironment.getApplication().getString(R.string.general_network_error)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Robolectric tests cover chat groups end to end. They create a group from the communication
 * section's form, find and join it, let the owner edit it, have members leave and the owner
 * dismiss it, give group coins from the chat keypad and pay them out on the welfare day, invite
 * friends, and page through search results. Groups come either from the form or from `newGroup`,
 * which posts the same multipart group/create request directly. `join` and `member` keep the
 * store's member array in step with the chat SDK's group and read it back. Results are checked in
 * the views, in `server.store` under its lock, and through `EMGroupManager`.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.CodeActivity;
import com.bm.yz.activity.GroupAddPopActivity;
import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.activity.GroupInfoPopActivity;
import com.bm.yz.activity.GroupMemberActivity_6;
import com.bm.yz.activity.GroupNoticePopActivity;
import com.bm.yz.activity.GroupRequestMemberActivity;
import com.bm.yz.activity.GroupSearchResultActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.NewFriendsMsgActivity;
import com.bm.yz.activity.SelectProinceActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.activity.WelfareDayActivity;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.fragment.ChatAllHistoryFragment;
import com.bm.yz.server.User;
import com.bm.yz.utils.HttpPostUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GroupsTest extends AppHarness {

	/**
	 * The bytes of a drawable from the project's resource folder, read relative to the working
	 * directory. They serve as the content of every uploaded avatar and faked camera photo.
	 */
	static final byte[] PICTURE;

	static {
		try {
			PICTURE = Files.readAllBytes(Paths.get("src/main/res/mipmap-hdpi/default_avatar.png"));
		} catch (Exception e) {
			// A failed read stops the class from loading, so every test here fails instead of
			// uploading empty files.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The media store for the camera: a picture file it scans keeps its file Uri. */
	public static class CameraMedia extends PhotoAlbumTest.MediaProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// `arg` is the path of the file being scanned. Answering with that file's own Uri lets
			// the camera flow find the photo it wrote.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** A group the owner made with group/create, as the communication section sends it; its id. */
	static String newGroup(User owner, String name, String type) throws Exception {
		// The avatar is a temporary PNG holding `PICTURE`, sent as the "head" file part next to
		// the text fields the form sends.
		File head = File.createTempFile("head", ".png");
		Files.write(head.toPath(), PICTURE);
		HttpPostUtil post = new HttpPostUtil(Urls.COMMUNICATE_GROUP_CREATE);
		post.addTextParameter("userId", owner.id);
		post.addTextParameter("owner", "easemob_" + owner.id);
		post.addTextParameter("groupName", name);
		post.addTextParameter("groupType", type);
		post.addTextParameter("provinceId", "1");
		post.addTextParameter("cityId", "1");
		post.addTextParameter("message", "欢迎加入");
		post.addFileParameter("head", head);
		// The reply's `data.groupinfo.id` is the new group's id. Tests use it for the chat SDK
		// group as well as the store entry.
		return new JSONObject(new String(post.send(), "UTF-8")).getJSONObject("data").getJSONObject("groupinfo").getString("id");
	}

	/** The member asks to join in the chat and the owner accepts, as NewFriendsMsgActivity does; the owner is left logged in. */
	static void join(String groupId, User member, String memberPassword, User owner, String ownerPassword) throws Exception {
		// The member applies while logged in, and the owner accepts after switching. The accept
		// mirrors `NewFriendsMsgActivity`, so the server's member array is updated here by hand,
		// under the store's lock.
		switchTo(member, memberPassword);
		EMGroupManager.getInstance().applyJoinToGroup(groupId, "求加入");
		switchTo(owner, ownerPassword);
		EMGroupManager.getInstance().acceptApplication("easemob_" + member.id, groupId);
		synchronized (server.store) {
			server.store.groups.get(groupId).getAsJsonArray("members").add(member.id);
		}
	}

	static boolean member(String groupId, User user) {
		synchronized (server.store) {
			// Membership is checked by comparing against a JSON string primitive of the user id,
			// since the ids are stored as strings.
			return server.store.groups.get(groupId).getAsJsonArray("members").contains(new JsonPrimitive(user.id));
		}
	}

	/** Runs the picker the main screen started for a result and hands its answer back. */
	static void pick(MainActivity main, String... choices) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Two choices mean a province and then a city: the province picker starts the city picker
		// for a result. One choice uses the plain `UserChoiceActivity`.
		Class<? extends Activity> screen = choices.length > 1 ? SelectProinceActivity.class : UserChoiceActivity.class;
		Activity picker = open(screen, started.intent);
		PickersTest.tap(picker, choices[0]);
		if (choices.length > 1) {
			ShadowActivity.IntentForResult cities = shadowOf(picker).getNextStartedActivityForResult();
			UserChoiceActivity city = Robolectric.buildActivity(UserChoiceActivity.class, cities.intent).setup().get();
			PickersTest.tap(city, choices[1]);
			// The city's result is delivered to the province picker first, so the picker's own
			// result already holds both names when it is handed to `main` below.
			shadowOf(picker).receiveResult(cities.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		}
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void groupIsCreatedFromTheCommunicationSection() throws Exception {
		User a = newUser("建群人", "mkpass1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "mkpass1")).setup().get();
		openSection(main, "交流");
		View form = main.findViewById(R.id.content);
		fill(form, R.id.et_group_name, "篮球爱好者");
		// The scale list loads asynchronously. Each check taps the size field again until the
		// dialog's list has rows.
		waitFor(new Check() {
			@Override
			public boolean done() {
				main.findViewById(R.id.tv_group_size).performClick();
				return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).getCount() > 0;
			}
		});
		ListView scales = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv);
		// Position 2 shows as "100" in the form and is sent as `scaleId` "3". "运动" becomes
		// `groupType` "2", and 苏州市 becomes `cityId` "2".
		scales.performItemClick(null, 2, 2);
		assertEquals("群规模       100", text(form, R.id.tv_group_size));
		main.findViewById(R.id.tv_group_type).performClick();
		pick(main, "运动");
		assertEquals("群类型       运动", text(form, R.id.tv_group_type));
		main.findViewById(R.id.tv_group_site).performClick();
		pick(main, "江苏省", "苏州市");
		assertEquals("群地点       江苏省苏州市", text(form, R.id.tv_group_site));

		// A media provider under the "media" authority lets the inserted image row resolve to
		// `photo`'s path when the album returns its Uri.
		Robolectric.setupContentProvider(PhotoAlbumTest.MediaProvider.class, "media");
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), PICTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		main.findViewById(R.id.iv_group_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_photo).performClick();
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		fill(form, R.id.et_description, "周末一起打球");
		main.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForToast("后台正在审核，耐心等待哦~"));

		JsonObject group;
		synchronized (server.store) {
			// The newest group is taken as the last value of the store's groups map.
			group = server.store.groups.values().toArray(new JsonObject[0])[server.store.groups.size() - 1];
		}
		assertEquals("篮球爱好者", group.get("name").getAsString());
		assertEquals(a.id, group.get("owner").getAsString());
		// A new group's members are exactly the owner.
		assertEquals("[\"" + a.id + "\"]", group.get("members").toString());
		assertEquals("2", group.get("groupType").getAsString());
		assertEquals("2", group.get("cityId").getAsString());
		assertEquals("3", group.get("scaleId").getAsString());
		assertEquals("周末一起打球", group.get("message").getAsString());
		String head = group.get("head").getAsString();
		// The stored head URL ends with the name of a file the server kept, so the upload really
		// went through.
		assertTrue(server.store.files.containsKey(head.substring(head.lastIndexOf('/') + 1)));
		assertEquals("easemob_" + a.id, EMGroupManager.getInstance().getGroupFromServer(group.get("id").getAsString()).getOwner());
		// After success the section replaces the form with the conversation history fragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.communication_content) instanceof ChatAllHistoryFragment);
	}

	@Test
	public void newGroupIgnoresACancelledCameraShowsARefusalAndEndsItsWaitWhenLeft() throws Exception {
		User a = newUser("早走人", "mkpass3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "mkpass3")).setup().get();
		openSection(main, "交流");
		View form = main.findViewById(R.id.content);
		fill(form, R.id.et_group_name, "早走群");
		main.findViewById(R.id.tv_group_type).performClick();
		pick(main, "运动");
		main.findViewById(R.id.tv_group_site).performClick();
		pick(main, "江苏省", "苏州市");
		fill(form, R.id.et_description, "先走一步");
		// The camera option needs mounted external storage, and `CameraMedia` answers the scan of
		// the photo it writes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(CameraMedia.class, "media");
		main.findViewById(R.id.iv_group_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_cream).performClick();
		// A cancelled camera leaves no picture, so the submit is refused locally with the avatar
		// prompt.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.iv_submit).performClick();
		assertEquals("请上传群头像", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.iv_group_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_cream).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// The test plays the camera: it writes `PICTURE` to the `EXTRA_OUTPUT` path the app chose,
		// then reports `RESULT_OK`.
		Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), PICTURE);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// Clearing the saved login makes the server answer "用户不存在". The waiting dialog must be
		// closed after that failure too.
		SharedPreferencesUtils.getInstance().cancellation();
		main.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForToast("用户不存在"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		logIn(a, "mkpass3");
		main.findViewById(R.id.iv_submit).performClick();
		final Dialog wait = ShadowDialog.getLatestDialog();
		// Switching to another section while the request runs must close the waiting dialog. The
		// group is still created once the request finishes.
		openSection(main, "消息");
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return !wait.isShowing();
			}
		}));
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				synchronized (server.store) {
					return "早走群".equals(server.store.groups.values().toArray(new JsonObject[0])[server.store.groups.size() - 1].get("name").getAsString());
				}
			}
		}));
	}

	@Test
	public void newGroupWithoutItsFieldsIsRefused() {
		User a = newUser("缺项人", "mkpass2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "mkpass2")).setup().get();
		openSection(main, "交流");
		// Checks run in order: the name first, then the avatar. Neither refusal reaches the
		// server, so no "读书会" group exists.
		main.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		fill(main.findViewById(R.id.content), R.id.et_group_name, "读书会");
		main.findViewById(R.id.iv_submit).performClick();
		assertEquals("请上传群头像", ShadowToast.getTextOfLatestToast());
		for (JsonObject group : server.store.groups.values()) {
			assertFalse("读书会".equals(group.get("name").getAsString()));
		}
	}

	@Test
	public void groupFoundByNameIsJoinedWhenTheOwnerAccepts() throws Exception {
		User a = newUser("围棋群主", "joinpass1");
		a.word = null; // no signature
		User b = newUser("围棋乙", "joinpass2");
		User c = newUser("围棋丙", "joinpass3");
		final String id = newGroup(a, "围棋社", "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(b, "joinpass2")).setup().get();
		openSection(main, "加入群");
		// The hot-groups grid loads asynchronously. The loop taps the cell whose number text
		// matches the new group's id.
		final GridView hot = (GridView) main.findViewById(R.id.group_grid);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return hot.getAdapter().getCount() > 0;
			}
		}));
		for (int i = 0; i < hot.getCount(); i++) {
			if (("群号" + id).equals(text(row(hot, i), R.id.tv_qun_num))) {
				hot.performItemClick(null, i, i);
			}
		}
		Intent fromHot = shadowOf(main).getNextStartedActivity();
		assertEquals(id, fromHot.getStringExtra("groupId"));
		assertTrue(fromHot.getBooleanExtra("isJoin", false));

		main.findViewById(R.id.rl_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		fill(search.getWindow().getDecorView(), R.id.edit_note, "围棋");
		search.findViewById(R.id.search).performClick();
		GroupSearchResultActivity results = open(GroupSearchResultActivity.class, shadowOf(main).getNextStartedActivity());
		final ListView list = (ListView) results.findViewById(R.id.list);
		assertTrue(rows(list, 1));
		// Group type "3" is shown after the name as "兴趣".
		assertEquals("围棋社/兴趣", text(row(list, 0), R.id.item_name));
		list.performItemClick(null, 0, 0);
		final GroupInfoPopActivity card = open(GroupInfoPopActivity.class, shadowOf(results).getNextStartedActivity());
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ("群号:" + id).equals(text(card.getWindow().getDecorView(), R.id.qq));
			}
		}));
		// A non-member's card offers "申请加入", which sends the application through the SDK.
		assertEquals("申请加入", text(card.getWindow().getDecorView(), R.id.exit));
		card.findViewById(R.id.exit).performClick();
		assertTrue(waitForToast("发送请求成功，等待群主同意"));

		switchTo(c, "joinpass3");
		// C applies through the other entry point, the add pop-up, which shows the owner as
		// "nickname/群主" once loaded and finishes after `tv_join`.
		final GroupAddPopActivity pop = open(GroupAddPopActivity.class, intent(GroupAddPopActivity.class).putExtra("isJoin", true).putExtra("groupId", id));
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "围棋群主/群主".equals(text(pop.getWindow().getDecorView(), R.id.tv_group_top));
			}
		}));
		pop.findViewById(R.id.tv_join).performClick();
		assertTrue(waitForFinish(pop));

		// Starting `MainActivity` as the owner brings in the applications: two entries, with C's
		// newer one above B's.
		Robolectric.buildActivity(MainActivity.class, switchTo(a, "joinpass1")).setup();
		NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		assertEquals(2, ((ListView) requests.findViewById(R.id.list)).getCount());
		final View fromB = row(requests, 1);
		assertEquals("围棋社", text(fromB, R.id.tv_groupName));
		fromB.findViewById(R.id.accpet).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "已同意".equals(text(fromB, R.id.status));
			}
		}));
		assertTrue(member(id, b));
		assertFalse(member(id, c));
		// Only B, whose application was accepted, is in the server group and the SDK group. C's
		// pending application adds nothing.
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(id).getMembers().contains("easemob_" + b.id));
	}

	/** GroupInfoActivity's row opens its screen; the screen once it shows the group. */
	private static <T extends Activity> T tapRow(GroupInfoActivity info, int row, Class<T> screen) {
		// The row's click records a started intent, and `open` replays it as the screen.
		info.findViewById(row).performClick();
		return open(screen, shadowOf(info).getNextStartedActivity());
	}

	private static GroupInfoActivity groupInfo(String id) {
		final GroupInfoActivity info = open(GroupInfoActivity.class, intent(GroupInfoActivity.class).putExtra("groupId", id));
		waitFor(new Check() {
			@Override
			public boolean done() {
				// The group info row starts its screen only after the group has loaded, so the
				// check taps it until an intent appears. That intent is consumed, so a later
				// `tapRow` sees only its own.
				info.findViewById(R.id.groupinfo).performClick();
				return shadowOf(info).getNextStartedActivity() != null;
			}
		});
		return info;
	}

	/**
	 * Confirms the latest dialog through its `tv_queding` button, the confirm step of leaving or
	 * dismissing.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
	}

	/** Native graphics, as a device: the window focuses its first view that takes focus in touch mode. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownerEditsTheGroupMembersLeaveAndTheOwnerDismissesIt() throws Exception {
		User a = newUser("管理群主", "mgpass1");
		User b = newUser("管理成员", "mgpass2");
		final String id = newGroup(a, "摄影群", "3");
		join(id, b, "mgpass2", a, "mgpass1");
		GroupInfoActivity info = groupInfo(id);
		// Only the owner sees the welfare-day row; for the member it is `GONE`.
		assertEquals(View.VISIBLE, info.findViewById(R.id.groupwelfareday).getVisibility());
		final GroupMemberActivity_6 members = tapRow(info, R.id.groupmember, GroupMemberActivity_6.class);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ((ListView) members.findViewById(R.id.listview)).getCount() == 2;
			}
		}));
		info.findViewById(R.id.group_code).performClick();
		Intent code = shadowOf(info).getNextStartedActivity();
		// The QR screen gets type 2 and the group id. Opening it uploads a file named after the
		// group id, which the wait looks for in the store.
		assertEquals(2, code.getIntExtra("type", 0));
		assertEquals(id, code.getStringExtra("ID"));
		open(CodeActivity.class, code);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				synchronized (server.store) {
					return server.store.files.containsKey("qr_group_" + id + ".png");
				}
			}
		}));

		GroupInfoPopActivity card = tapRow(info, R.id.groupinfo, GroupInfoPopActivity.class);
		assertEquals("解散该群", text(card.getWindow().getDecorView(), R.id.exit));
		// Focusing the group message field turns the card's action button from dismissing into
		// "保存". This relies on native graphics letting the field take focus.
		card.findViewById(R.id.groupmessage).requestFocus();
		assertEquals("保存", text(card.getWindow().getDecorView(), R.id.exit));
		fill(card.getWindow().getDecorView(), R.id.groupmessage, "只发摄影作品");
		card.findViewById(R.id.exit).performClick();
		assertTrue(waitForToast("修改成功"));
		GroupNoticePopActivity notice = tapRow(info, R.id.groupnotice, GroupNoticePopActivity.class);
		fill(notice.getWindow().getDecorView(), R.id.editnotice, "周六外拍");
		notice.findViewById(R.id.ok).performClick();
		assertTrue(waitForToast("提交成功"));

		switchTo(b, "mgpass2");
		info = groupInfo(id);
		assertEquals(View.GONE, info.findViewById(R.id.groupwelfareday).getVisibility());
		notice = tapRow(info, R.id.groupnotice, GroupNoticePopActivity.class);
		assertEquals("周六外拍", text(notice.getWindow().getDecorView(), R.id.notice));
		assertTrue(text(notice.getWindow().getDecorView(), R.id.notice_time).startsWith("发起于"));
		card = tapRow(info, R.id.groupinfo, GroupInfoPopActivity.class);
		assertEquals("只发摄影作品", text(card.getWindow().getDecorView(), R.id.groupmessage1));
		// A member's card offers leaving. After confirming, the member is gone from both the
		// server array and the SDK group.
		assertEquals("退出该群", text(card.getWindow().getDecorView(), R.id.exit));
		card.findViewById(R.id.exit).performClick();
		confirm();
		assertTrue(waitForToast("您已成功退出该群"));
		assertFalse(member(id, b));
		assertFalse(EMGroupManager.getInstance().getGroupFromServer(id).getMembers().contains("easemob_" + b.id));

		switchTo(a, "mgpass1");
		card = tapRow(groupInfo(id), R.id.groupinfo, GroupInfoPopActivity.class);
		assertEquals("解散该群", text(card.getWindow().getDecorView(), R.id.exit));
		card.findViewById(R.id.exit).performClick();
		confirm();
		assertTrue(waitForToast("您已成功解散该群"));
		// Dismissing removes the group from the store and from the owner's SDK groups.
		assertFalse(server.store.groups.containsKey(id));
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());
	}

	/** The chat's coin keypad, once the user's coins have come. */
	private static GridView keypad(final ChatActivity chat) {
		final GridView keys = (GridView) chat.findViewById(R.id.activity_chat_gv);
		// The adapter is captured first, so the wait can tell the keypad filled with the user's
		// coins from the adapter that was there before.
		final Object before = keys.getAdapter();
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_love).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return keys.getAdapter() != null && keys.getAdapter() != before;
			}
		}));
		return keys;
	}

	/** Taps the keys showing these texts. */
	private static void type(GridView keys, String... texts) {
		for (String key : texts) {
			// Each key text is looked up among all cells, and every cell showing that text is
			// tapped, in the order the texts are given.
			for (int i = 0; i < keys.getAdapter().getCount(); i++) {
				View cell = row(keys, i);
				if (key.equals(text(cell, R.id.uc_tv))) {
					cell.findViewById(R.id.uc_tv).performClick();
				}
			}
		}
	}

	private static int coins(JsonObject group) {
		synchronized (server.store) {
			// The group's coins are read under the store's lock, since the server changes the same
			// `JsonObject`.
			return group.get("groupCoin").getAsInt();
		}
	}

	@Test
	public void coinsGoToTheGroupFromItsChatAndOutOnItsWelfareDay() throws Exception {
		User a = newUser("福利群主", "wfpass1");
		User b = newUser("福利乙", "wfpass2");
		User c = newUser("福利丙", "wfpass3");
		String id = newGroup(a, "福利群", "1");
		join(id, b, "wfpass2", a, "wfpass1");
		join(id, c, "wfpass3", a, "wfpass1");
		JsonObject group = server.store.groups.get(id);
		server.store.changeCoin(b, 100, "完成任务奖励");
		switchTo(b, "wfpass2");
		ChatActivity chat = open(ChatActivity.class, intent(ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", id));
		// The keys "3", "0", then "完成" give 30: B drops from 100 to 70 and the group rises to 30.
		// The chat box is prefilled with a message naming the giver and the amount.
		type(keypad(chat), "3", "0", "完成");
		assertTrue(waitForToast("奉献成功"));
		assertEquals(70, b.coin);
		assertEquals(30, coins(group));
		assertEquals("福利乙奉献出30爱佑币", text(chat.getWindow().getDecorView(), R.id.et_message));

		switchTo(a, "wfpass1");
		GroupInfoActivity info = groupInfo(id);
		WelfareDayActivity welfare = tapRow(info, R.id.groupwelfareday, WelfareDayActivity.class);
		assertEquals("30", text(welfare.getWindow().getDecorView(), R.id.coinnum));
		fill(welfare.getWindow().getDecorView(), R.id.coineveryone, "10");
		welfare.findViewById(R.id.ac_welfareday_commit).performClick();
		assertTrue(waitForToast("发放成功"));
		// Paying 10 each goes to the two non-owner members: B 70 + 10 = 80 and C 0 + 10 = 10. The
		// group falls from 30 to 10, and the owner gets nothing.
		assertEquals(80, b.coin);
		assertEquals(10, c.coin);
		assertEquals(0, a.coin);
		assertEquals(10, coins(group));
	}

	@Test
	public void givingMoreCoinsThanThereAreIsRefused() throws Exception {
		User a = newUser("少币群主", "fewpass1");
		User b = newUser("少币乙", "fewpass2");
		User c = newUser("少币丙", "fewpass3");
		String id = newGroup(a, "少币群", "1");
		join(id, b, "fewpass2", a, "fewpass1");
		join(id, c, "fewpass3", a, "fewpass1");
		server.store.changeCoin(a, 20, "完成任务奖励");
		ChatActivity chat = open(ChatActivity.class, intent(ChatActivity.class).putExtra("userId", "easemob_" + b.id));
		type(keypad(chat), "2", "5", "完成");
		// A has 20, so 25 is refused at once with a toast, without the server. 15 then goes to B
		// in a one-to-one chat, leaving A with 5.
		assertEquals("您奉献的爱佑币数值大于剩余爱佑币，请重新输入", ShadowToast.getTextOfLatestToast());
		type(keypad(chat), "1", "5", "完成");
		assertTrue(waitForToast("奉献成功"));
		assertEquals(5, a.coin);
		assertEquals(15, b.coin);
		ChatActivity groupChat = open(ChatActivity.class, intent(ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", id));
		// The toast is reset so the wait below cannot be satisfied by the earlier "奉献成功".
		ShadowToast.reset();
		// A gives the last 5 to the group, so the group holds 5.
		type(keypad(groupChat), "5", "完成");
		assertTrue(waitForToast("奉献成功"));
		assertEquals(5, coins(server.store.groups.get(id)));

		WelfareDayActivity welfare = open(WelfareDayActivity.class, intent(WelfareDayActivity.class).putExtra("groupId", id).putExtra("coin", "5"));
		fill(welfare.getWindow().getDecorView(), R.id.coineveryone, "6");
		welfare.findViewById(R.id.ac_welfareday_commit).performClick();
		// Six each is more than the 5 the screen was given, so the screen refuses it itself.
		assertEquals("群爱佑币不足", ShadowToast.getTextOfLatestToast());
		fill(welfare.getWindow().getDecorView(), R.id.coineveryone, "3");
		// Three each passes the local check. With two recipients, 2 × 3 = 6 is more than 5, so the
		// server refuses it with the same text. The reset makes the wait see this second toast,
		// and no coins move.
		ShadowToast.reset();
		welfare.findViewById(R.id.ac_welfareday_commit).performClick();
		assertTrue(waitForToast("群爱佑币不足"));
		assertEquals(5, coins(server.store.groups.get(id)));
		assertEquals(15, b.coin);
	}

	@Test
	public void ownerInvitesFriendsWhoAreNotMembersYet() throws Exception {
		User a = newUser("邀请群主", "invpass1");
		User b = newUser("邀请乙", "invpass2");
		User c = newUser("邀请丙", "invpass3");
		String id = newGroup(a, "邀请群", "5");
		join(id, b, "invpass2", a, "invpass1");
		synchronized (server.store) {
			for (User friend : new User[] { b, c }) {
				server.store.friendsOf(a.id).put(friend.id, "");
				server.store.friendsOf(friend.id).put(a.id, "");
			}
		}
		final GroupInfoActivity info = groupInfo(id);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The screen's member id list must hold the owner and B before the invite screen
				// is opened from it.
				return ((List<?>) ReflectionHelpers.getField(info, "mMemberuserIdList")).size() == 2;
			}
		}));
		final GroupRequestMemberActivity invite = tapRow(info, R.id.grouprequest, GroupRequestMemberActivity.class);
		final ListView list = (ListView) invite.findViewById(R.id.list);
		assertTrue(rows(list, 1));
		View row = row(list, 0);
		// Of the two friends only C is offered, since B is already a member.
		assertEquals("邀请丙", text(row, R.id.item_name));
		row.findViewById(R.id.checkBox).performClick();
		ViewGroup chosen = (ViewGroup) invite.findViewById(R.id.bottomView);
		assertEquals(1, chosen.getChildCount());
		fill(invite.getWindow().getDecorView(), R.id.ac_group_search_content, "无此人");
		invite.findViewById(R.id.ac_group_search).performClick();
		assertTrue(rows(list, 0));
		fill(invite.getWindow().getDecorView(), R.id.ac_group_search_content, "丙");
		invite.findViewById(R.id.ac_group_search).performClick();
		assertTrue(rows(list, 1));
		// The tick survives the search, so the first tap after searching unticks C and empties the
		// bottom strip; the second tap ticks C again.
		row(list, 0).findViewById(R.id.checkBox).performClick();
		assertEquals(0, chosen.getChildCount());
		row(list, 0).findViewById(R.id.checkBox).performClick();
		assertEquals(1, chosen.getChildCount());
		invite.findViewById(R.id.button_finish).performClick();
		assertTrue(waitForToast("提交成功"));
		switchTo(c, "invpass3");
		EMMessage sent = EMChatManager.getInstance().getConversation("easemob_" + a.id).getLastMessage();
		// The invitation reaches C as a text message from the owner, with the group id as a
		// message attribute.
		assertEquals("邀请您加入邀请群群", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals(id, sent.getStringAttribute("groupId", null));
	}

	@Test
	public void anInviteTheChatDoesNotSendIsReported() throws Exception {
		User a = newUser("断线群主", "offpass1");
		User c = newUser("断线丙", "offpass2");
		synchronized (server.store) {
			server.store.friendsOf(a.id).put(c.id, "");
		}
		logIn(a, "offpass1");
		GroupRequestMemberActivity invite = open(GroupRequestMemberActivity.class, intent(GroupRequestMemberActivity.class)
				.putStringArrayListExtra("mMemberNickNameList", new ArrayList<String>()).putExtra("groupId", "1").putExtra("groupName", "断线群"));
		ListView list = (ListView) invite.findViewById(R.id.list);
		assertTrue(rows(list, 1));
		row(list, 0).findViewById(R.id.checkBox).performClick();
		// Logging out of the chat SDK makes sending the invitation fail. The reason is shown in
		// the toast and the screen stays open.
		EMChatManager.getInstance().logout();
		invite.findViewById(R.id.button_finish).performClick();
		assertTrue(waitForToast("邀请失败: 未登录"));
		assertFalse(invite.isFinishing());
	}

	@Test
	public void searchLoadsMorePagesAndAMemberIsNotAskedIn() throws Exception {
		User a = newUser("多群主", "manypass1");
		for (int i = 1; i <= 12; i++) {
			newGroup(a, "桥牌" + i, "3");
		}
		logIn(a, "manypass1");
		GroupSearchResultActivity results = open(GroupSearchResultActivity.class, intent(GroupSearchResultActivity.class));
		// Opening the results screen with no keyword prompts for one.
		assertEquals("请输入您要搜索的群", ShadowToast.getTextOfLatestToast());
		fill(results.getWindow().getDecorView(), R.id.group_edit_note, "桥牌");
		results.findViewById(R.id.search).performClick();
		final ListView list = (ListView) results.findViewById(R.id.list);
		// The first page of results holds 10 of the 12 groups.
		assertTrue(rows(list, 10));
		// Selecting the last row and running the main looper puts the list at its end, where
		// dragging up asks for the next page.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// The next group/getList call fails. The drag then shows the network error toast and
		// closes the loading dialog, and a second drag loads rows 11 and 12.
		failOnce("group/getList");
		NoticesTest.drag(results.findViewById(R.id.refresh_view), -600);
		assertTrue(waitForToast(results.getString(R.string.general_network_error)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		NoticesTest.drag(results.findViewById(R.id.refresh_view), -600);
		assertTrue(rows(list, 12));
		list.performItemClick(null, 11, 11);
		GroupInfoPopActivity card = open(GroupInfoPopActivity.class, shadowOf(results).getNextStartedActivity());
		card.findViewById(R.id.exit).performClick();
		// The owner is a member of every group here, so applying from the card is refused and the
		// card finishes.
		assertTrue(waitForToast("您已是该群成员！"));
		assertTrue(card.isFinishing());
	}
}

package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.yz.activity.ChatActivity;
import com.bm.yz.activity.GroupAddPopActivity;
import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.activity.GroupInfoPopActivity;
import com.bm.yz.activity.GroupMemberActivity_6;
import com.bm.yz.activity.GroupNoticePopActivity;
import com.bm.yz.activity.GroupSearchResultActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.NewFriendsMsgActivity;
import com.bm.yz.activity.SelectProinceActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.activity.WelfareDayActivity;
import com.bm.yz.constant.Urls;
import com.bm.yz.fragment.ChatAllHistoryFragment;
import com.bm.yz.server.User;
import com.bm.yz.utils.HttpPostUtil;
import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GroupsTest extends AppHarness {

	static final byte[] PICTURE;

	static {
		try {
			PICTURE = Files.readAllBytes(Paths.get("src/main/res/mipmap-hdpi/default_avatar.png"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static boolean waitForToast(final String text) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A group the owner made with group/create, as the communication section sends it; its id. */
	static String newGroup(User owner, String name, String type) throws Exception {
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
		return new JSONObject(new String(post.send(), "UTF-8")).getJSONObject("data").getJSONObject("groupinfo").getString("id");
	}

	/** The member asks to join in the chat and the owner accepts, as NewFriendsMsgActivity does; the owner is left logged in. */
	static void join(String groupId, User member, String memberPassword, User owner, String ownerPassword) throws Exception {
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
			return server.store.groups.get(groupId).getAsJsonArray("members").contains(new JsonPrimitive(user.id));
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Runs the picker the main screen started for a result and hands its answer back. */
	static void pick(MainActivity main, String... choices) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Class<? extends Activity> screen = choices.length > 1 ? SelectProinceActivity.class : UserChoiceActivity.class;
		Activity picker = open(screen, started.intent);
		PickersTest.tap(picker, choices[0]);
		if (choices.length > 1) {
			ShadowActivity.IntentForResult cities = shadowOf(picker).getNextStartedActivityForResult();
			UserChoiceActivity city = Robolectric.buildActivity(UserChoiceActivity.class, cities.intent).setup().get();
			PickersTest.tap(city, choices[1]);
			shadowOf(picker).receiveResult(cities.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		}
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void groupIsCreatedFromTheCommunicationSection() throws Exception {
		User a = newUser("建群人", "mkpass1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "mkpass1")).setup().get();
		View form = main.findViewById(R.id.content);
		fill(form, R.id.et_group_name, "篮球爱好者");
		waitFor(new Check() {
			@Override
			public boolean done() {
				main.findViewById(R.id.tv_group_size).performClick();
				return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).getCount() > 0;
			}
		});
		ListView scales = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv);
		scales.performItemClick(null, 2, 2);
		assertEquals("群规模       100", text(form, R.id.tv_group_size));
		main.findViewById(R.id.tv_group_type).performClick();
		pick(main, "运动");
		assertEquals("群类型       运动", text(form, R.id.tv_group_type));
		main.findViewById(R.id.tv_group_site).performClick();
		pick(main, "江苏省", "苏州市");
		assertEquals("群地点       江苏省苏州市", text(form, R.id.tv_group_site));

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
			group = server.store.groups.values().toArray(new JsonObject[0])[server.store.groups.size() - 1];
		}
		assertEquals("篮球爱好者", group.get("name").getAsString());
		assertEquals(a.id, group.get("owner").getAsString());
		assertEquals("[\"" + a.id + "\"]", group.get("members").toString());
		assertEquals("2", group.get("groupType").getAsString());
		assertEquals("2", group.get("cityId").getAsString());
		assertEquals("3", group.get("scaleId").getAsString());
		assertEquals("周末一起打球", group.get("message").getAsString());
		String head = group.get("head").getAsString();
		assertTrue(server.store.files.containsKey(head.substring(head.lastIndexOf('/') + 1)));
		assertEquals("easemob_" + a.id, EMGroupManager.getInstance().getGroupFromServer(group.get("id").getAsString()).getOwner());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.communication_content) instanceof ChatAllHistoryFragment);
	}

	@Test
	public void newGroupWithoutItsFieldsIsRefused() {
		User a = newUser("缺项人", "mkpass2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "mkpass2")).setup().get();
		main.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		fill(main.findViewById(R.id.content), R.id.et_group_name, "读书会");
		main.findViewById(R.id.iv_submit).performClick();
		assertEquals("请上传群头像", ShadowToast.getTextOfLatestToast());
		for (JsonObject group : server.store.groups.values()) {
			assertFalse("读书会".equals(group.get("name").getAsString()));
		}
	}
}

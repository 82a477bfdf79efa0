/*
 * Robolectric tests of the personal centre section in MainActivity: the user shown at its top, the
 * screen each entry opens, the redirects to login when logged out, what logging out clears, and
 * the markers for pending applications and accepted tasks. centre opens the section through the
 * side menu and checks its heading, screen turns a started intent into its target class name, and
 * tap from AppHarness clicks a view and returns the intent it started. Logged-in state comes from
 * logIn before centre is called, and the test server's store is read under its lock because
 * requests are served on other threads.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.yz.activity.CodeActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.PresentActivity;
import com.bm.yz.activity.UserCampaignActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.fragment.UserCenterFragment;
import com.bm.yz.helpother.MyAcceptTaskActivity;
import com.bm.yz.helpother.MyTaskActivity;
import com.bm.yz.personal.MyWalletActivity_6;
import com.bm.yz.server.User;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

public class PersonalCentreTest extends AppHarness {

	private static MainActivity centre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The section is opened by its menu label, and the heading check makes sure the later
		// lookups find the centre and not another section.
		openSection(main, "个人中心");
		assertEquals("个人中心", text(main.findViewById(R.id.content), R.id.info_center_tv));
		return main;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static void waitForVisibility(final View view, final int visibility) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Polls because visibility changes only after the server's counts arrive.
				return view.getVisibility() == visibility;
			}
		}));
	}

	@Test
	public void centreShowsTheUserAndOpensItsEntries() throws Exception {
		User user = newUser("中心甲", "centre1");
		// A 7 by 5 PNG is stored on the test server, and the user's avatar points to its URL.
		server.store.putFile("centre.png", "image/png", Files.readAllBytes(ShowBarTest.picture("centre.png", 7, 5).toPath()));
		user.head = server.fileUrl("centre.png");
		logIn(user, "centre1");
		MainActivity main = centre();
		assertEquals("中心甲", text(main.findViewById(R.id.content), R.id.center_nickname));
		final ImageView face = (ImageView) main.findViewById(R.id.center_face);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// A bitmap 7 pixels wide proves the server's picture was loaded, not a
				// placeholder.
				return face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 7;
			}
		}));

		assertEquals(UserInfoActivity_6.class.getName(), screen(tap(main, R.id.center_face)));
		assertEquals(UserInfoActivity_6.class.getName(), screen(tap(main, R.id.iv_center_info)));
		assertEquals(UserSignatureActivity.class.getName(), screen(tap(main, R.id.iv_center_sign)));
		int[] campaigns = { R.id.center_mycreate, R.id.center_mystore, R.id.center_myjoin };
		String[] titles = { "我发起的活动", "收藏活动", "参与活动" };
		for (int i = 0; i < campaigns.length; i++) {
			// All three campaign entries open the same list screen, so each is told apart by the
			// title the built screen shows.
			Activity list = Robolectric.buildActivity(UserCampaignActivity.class, tap(main, campaigns[i])).setup().get();
			assertEquals(titles[i], text(list.getWindow().getDecorView(), R.id.tv_center));
		}
		assertEquals(MyTaskActivity.class.getName(), screen(tap(main, R.id.center_taskcreate)));
		assertEquals(MyAcceptTaskActivity.class.getName(), screen(tap(main, R.id.center_taskorder)));
		assertEquals(MyWalletActivity_6.class.getName(), screen(tap(main, R.id.center_love)));
		assertEquals(PresentActivity.class.getName(), screen(tap(main, R.id.rl_present)));
		Intent code = tap(main, R.id.center_mycode);
		assertEquals(CodeActivity.class.getName(), screen(code));
		// The code screen receives the user's id under the ID extra.
		assertEquals(user.id, code.getStringExtra("ID"));

		main.findViewById(R.id.info_tilee_back).performClick();
		// The back button in the title opens the side menu instead of leaving.
		assertTrue(main.resideMenu.isOpened());
	}

	@Test
	public void loggedOutTheCentreSendsToLogIn() {
		MainActivity main = centre();
		// Logged out, the nickname is empty, every entry below leads to the login screen, and
		// MainActivity stays open.
		assertEquals("", text(main.findViewById(R.id.content), R.id.center_nickname));
		int[] entries = { R.id.center_face, R.id.iv_center_info, R.id.iv_center_sign, R.id.center_mycreate, R.id.center_mystore,
				R.id.center_myjoin, R.id.center_love, R.id.info_right_tv };
		for (int id : entries) {
			assertEquals(LoginRegistActivty.class.getName(), screen(tap(main, id)));
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndLoggingInAgainWorks() {
		User user = newUser("退出甲", "bye123");
		logIn(user, "bye123");
		// Logging in also logs the chat client in as easemob_ followed by the user id.
		assertEquals("easemob_" + user.id, EMChatManager.getInstance().getCurrentUser());
		MainActivity main = centre();
		assertEquals("退出", text(main.findViewById(R.id.content), R.id.info_right_tv));

		Intent login = tap(main, R.id.info_right_tv);
		assertEquals(LoginRegistActivty.class.getName(), screen(login));
		// Logging out finishes MainActivity and clears the login flag, the stored user id and the
		// stored nickname.
		assertTrue(main.isFinishing());
		assertFalse(YzApplication.isLogin);
		assertEquals("", SharedPreferencesUtils.getInstance().getUserId());
		assertEquals("", SharedPreferencesUtils.getInstance().getNick());
		// The chat logout completes asynchronously, so the test waits for it.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return EMChatManager.getInstance().getCurrentUser() == null;
			}
		}));
		synchronized (server.store) {
			// The server must also drop the user from its online set.
			assertFalse(server.store.online.contains(user.id));
		}

		MainActivity again = centre();
		assertEquals("登录/注册", text(again.getWindow().getDecorView(), R.id.tv_username));
		assertEquals("", text(again.findViewById(R.id.content), R.id.center_nickname));

		// Logging in again uses the login screen that the logout started; the first child of its
		// content is the phone and password form.
		final LoginRegistActivty tabs = Robolectric.buildActivity(LoginRegistActivty.class, login).setup().get();
		View form = ((ViewGroup) tabs.findViewById(R.id.content)).getChildAt(0);
		fill(form, R.id.phone, user.mobile);
		fill(form, R.id.passw, "bye123");
		form.findViewById(R.id.login).performClick();
		// Login waits for a server reply, so the test polls until the next screen is started.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return shadowOf(tabs).peekNextStartedActivity() != null;
			}
		}));
		// The MainActivity started after login shows the nickname again, and the chat and server
		// online states are restored.
		MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		assertTrue(YzApplication.isLogin);
		assertEquals("easemob_" + user.id, EMChatManager.getInstance().getCurrentUser());
		assertEquals("退出甲", text(back.getWindow().getDecorView(), R.id.tv_username));
		synchronized (server.store) {
			assertTrue(server.store.online.contains(user.id));
		}
	}

	@Test
	public void olderCentreMarksWaitingApplicationsAndAcceptedTasks() throws Exception {
		User owner = CampaignsTest.student("标记主", "centre-school");
		User helper = CampaignsTest.student("标记客", "centre-school");
		synchronized (server.store) {
			// Ten coins let the owner publish the task below, whose reward is 5 coins.
			server.store.changeCoin(owner, 10, "充值");
		}
		String campaign = CampaignsTest.add(owner, "标记活动", "1", 5);
		post(Urls.CAMPAIGNDETAILS_JOIN, "userId", helper.id, "activityId", campaign);
		// The new task's id is read from data.task_detail.task_id in the server's reply.
		String task = post(Urls.CREATETASK_6, "release_user_id", owner.id, "task_title", "标记任务", "task_type", "1",
				"task_sex", "0", "task_lat", "", "task_lon", "", "task_address", "操场", "task_coin", "5", "task_desc", "帮忙")
				.getAsJsonObject("data").getAsJsonObject("task_detail").get("task_id").getAsString();
		post(Urls.ACCEPTTASK, "userId", helper.id, "task_id", task);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn(owner, "123456")).setup();
		// The centre fragment is put in directly, and the looper is idled so the commit runs
		// before its views are looked up.
		controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.content, new UserCenterFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		View centre = controller.get().findViewById(R.id.content);
		// A pending application to the owner's campaign and a task accepted by the helper must
		// both show a marker.
		waitForVisibility(centre.findViewById(R.id.center_camp_msgnum), View.VISIBLE);
		waitForVisibility(centre.findViewById(R.id.center_task_msgnum), View.VISIBLE);

		// Handling the application and cancelling the task remove both reasons for a marker.
		post(Urls.LIST_ORDER, "activityId", campaign, "userId", helper.id, "status", "1");
		post(Urls.CANCLETASK, "task_id", task, "userId", owner.id, "type", "0");
		// Pausing and resuming makes the centre fetch its counts again; the markers disappear only
		// through that refresh.
		controller.pause().resume();
		waitForVisibility(centre.findViewById(R.id.center_camp_msgnum), View.GONE);
		waitForVisibility(centre.findViewById(R.id.center_task_msgnum), View.GONE);
	}
}

/*
 * Covers the settings section of the main screen's menu: message notification toggles kept in
 * preferences and the chat SDK's options, clearing the app's folders on external storage, the
 * version check, feedback sent to the test server, and the help, about and agreement pages.
 * `openSettings` opens the section and checks its title, and `loggedInUser` signs in a fresh user
 * where the server must know who sends the feedback.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.bm.yz.activity.AboutActivity;
import com.bm.yz.activity.FeedbackActivity;
import com.bm.yz.activity.GroupSettingActivity;
import com.bm.yz.activity.HelpActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserAgreement;
import com.bm.yz.server.User;
import com.bm.yz.utils.PreferenceUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import togglebutton.ToggleButton;

public class SettingsSectionTest extends AppHarness {

	/** MainActivity with the menu's 设置 item tapped. */
	private MainActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openSection(main, "设置");
		// The title is searched only inside the content area, so this proves the settings page
		// itself is showing.
		assertEquals("设置", text(main.findViewById(R.id.content), R.id.tv_center));
		return main;
	}

	private static String loggedInUser() {
		User user = newUser("设置测试", "123456");
		logIn(user, "123456");
		// Feedback needs a logged-in user; without one, the same tap opens the login screen
		// instead.
		assertTrue(YzApplication.isLogin);
		return user.id;
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	@Test
	public void messageSettingsAreKeptAndShownOnReopen() {
		Intent intent = tap(openSettings(), R.id.title_rel_set);
		Activity settings = open(GroupSettingActivity.class, intent);
		assertTrue(toggle(settings, R.id.sound_setting).isActivated());
		toggle(settings, R.id.sound_setting).performClick();
		// Turning sound off updates both the saved preference and the chat SDK's live options.
		assertFalse(PreferenceUtils.getInstance(settings).getSettingMsgSound());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());

		// A new settings screen reads the saved values: sound off, while message and notify stay
		// on.
		Activity again = Robolectric.buildActivity(GroupSettingActivity.class).setup().get();
		assertFalse(toggle(again, R.id.sound_setting).isActivated());
		assertTrue(toggle(again, R.id.msg_setting).isActivated());
		assertTrue(toggle(again, R.id.notify_setting).isActivated());
	}

	@Test
	public void notificationsOffShowsAllThreeOff() {
		Activity settings = Robolectric.buildActivity(GroupSettingActivity.class).setup().get();
		toggle(settings, R.id.msg_setting).performClick();
		assertFalse(PreferenceUtils.getInstance(settings).getSettingMsgNotification());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
		// With message notification off, the voice row is hidden, although it still takes up its
		// space.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.ac_group_set_voice).getVisibility());

		Activity again = Robolectric.buildActivity(GroupSettingActivity.class).setup().get();
		// On reopening, all three toggles show off, yet the saved sound preference is still true;
		// so the sound toggle follows the notification switch on screen without its own value
		// being overwritten.
		assertFalse(toggle(again, R.id.msg_setting).isActivated());
		assertFalse(toggle(again, R.id.notify_setting).isActivated());
		assertFalse(toggle(again, R.id.sound_setting).isActivated());
		assertTrue(PreferenceUtils.getInstance(again).getSettingMsgSound());
	}

	@Test
	public void clearCacheDeletesTheYzFoldersAndNewVersionTells() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// One file in each of the cache, json and crash folders, including a nested one, so
		// clearing must remove whole directory trees.
		File[] kept = { new File(sd, "yz/cache/a/img.png"), new File(sd, "yz/json/list"), new File(sd, "yz/crash/log.txt") };
		for (File file : kept) {
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		MainActivity main = openSettings();
		main.findViewById(R.id.title_rel_clear).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(sd, "yz/cache").exists());
		assertFalse(new File(sd, "yz/json").exists());
		assertFalse(new File(sd, "yz/crash").exists());

		// The version check reports that the app is up to date.
		main.findViewById(R.id.title_rel_new).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndKeptByTheServer() {
		final String userId = loggedInUser();
		Intent intent = tap(openSettings(), R.id.title_rel_feedback);
		final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		// The padding spaces are trimmed before sending, and the server keeps the text in a
		// per-user list.
		fill(feedback.getWindow().getDecorView(), R.id.et_content, "  希望增加夜间模式  ");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitForFinish(feedback));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			assertEquals("希望增加夜间模式", server.store.feedback.get(userId).get(0).content);
		}
	}

	@Test
	public void emptyFeedbackIsRefusedBeforeTheServer() {
		String userId = loggedInUser();
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Text of only spaces is refused on the device: the screen stays open and the server has
		// no list for the user.
		fill(feedback.getWindow().getDecorView(), R.id.et_content, "   ");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		synchronized (server.store) {
			assertNull(server.store.feedback.get(userId));
		}
	}

	@Test
	public void loggedOutFeedbackOpensLogin() {
		Intent intent = tap(openSettings(), R.id.title_rel_feedback);
		assertEquals(LoginRegistActivty.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void helpAndAboutWithTheUserAgreement() {
		MainActivity main = openSettings();
		// The back button on the settings page opens the side menu, and its help and about items
		// are tapped from there.
		main.findViewById(R.id.ibt_top_back).performClick();
		assertTrue(main.resideMenu.isOpened());
		Intent help = tap(main, R.id.title_rel_help);
		Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help), text(helpActivity.getWindow().getDecorView(), R.id.tv_center));
		// Help loads a bundled asset page into its WebView.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) helpActivity.findViewById(R.id.wv_content)).getLastLoadedUrl());

		Intent about = tap(main, R.id.title_rel_about);
		Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		Intent agreement = tap(aboutActivity, R.id.title_rel_user);
		assertEquals(UserAgreement.class.getName(), agreement.getComponent().getClassName());
	}
}

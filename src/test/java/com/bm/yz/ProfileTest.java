/*
 * Exercises the profile screens end to end against the test server: editing nickname, sex, photo,
 * place, school, interests and trade, the signature, changing the phone number, and student or
 * helper verification. Each test logs in a fresh user, drives the real activities through
 * Robolectric, and then checks both the screen and the User record the server holds. Screens
 * opened for a result are built from the intent the caller started with `open`, and their result
 * is handed back with `back`, so both calls are needed in that order. Photos go through the camera
 * path that `takePicture` fakes with the `MediaScanner` provider.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.SelectProinceActivity;
import com.bm.yz.activity.UserChoiceActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.activity.UserOtherCheckActivity;
import com.bm.yz.activity.UserPhoneUpdateActivity;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.activity.UserStudentCheckActivity;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.server.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class ProfileTest extends AppHarness {

	/** The device's media provider; the camera intent has it scan the output file, which gets a content Uri. */
	public static class MediaScanner extends PhotoAlbumTest.MediaProvider {
		/**
		 * Stores the path given in `arg` as a new image row through the inherited `insert`, and
		 * returns that row's content Uri under `EXTRA_STREAM`. This is the Uri that `takePicture`
		 * later reads back from the camera intent.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			return out;
		}
	}

	@Before
	public void media() {
		// Registers the scanner under the "media" authority before each test, so `MediaStore` Uris
		// used by the app and by `takePicture` resolve to it.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/**
	 * Fails the test at once if logging in gives no intent. The tests read the returned User's
	 * fields after saving through the screens, to see what the server kept.
	 */
	private static User loggedIn(String nickname) {
		User user = newUser(nickname, "pw123456");
		assertNotNull(logIn(user, "pw123456"));
		return user;
	}

	/**
	 * Types into the view with that id anywhere in the activity's window.
	 */
	private static void set(Activity activity, int id, String text) {
		fill(activity.getWindow().getDecorView(), id, text);
	}

	/** The logged-in user's profile, once person/info has filled it. */
	private static UserInfoActivity_6 profile(String nickname) {
		// `setup()` runs the activity through create, start and resume. Waiting for the nickname
		// to appear shows that the asynchronous profile load has finished before the caller
		// touches any field.
		UserInfoActivity_6 profile = Robolectric.buildActivity(UserInfoActivity_6.class).setup().get();
		assertTrue(waitForText(profile, R.id.user_info_name, nickname));
		return profile;
	}

	/** Taps the view and opens the screen it starts for a result. */
	private static <T extends Activity> T open(Activity caller, int id, Class<T> screen) {
		caller.findViewById(id).performClick();
		// Uses peek rather than get so the started intent stays queued; `back` consumes it later
		// when it delivers the result.
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the finished screen's result to the caller that started it. */
	private static void back(Activity caller, Activity screen) {
		// Starting for a result is recorded both in the for-result queue and in the plain started
		// queue, so both entries are drained here. Without the second call, a later
		// `getNextStartedActivity` check would see this stale intent. The for-result entry is also
		// what `receiveResult` needs to match the result to the request.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Picks a choice in the picker that the view opens. */
	private static void choose(Activity caller, int id, String choice) {
		UserChoiceActivity picker = open(caller, id, UserChoiceActivity.class);
		PickersTest.tap(picker, choice);
		back(caller, picker);
	}

	/** Taps the view, takes 拍照 in the dialog and has the camera write a picture. */
	private static void takePicture(Activity caller, int id) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage is set first so the camera choice can be used; item 0 of the
		// dialog list is the camera entry.
		caller.findViewById(id).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 0, 0);
		IntentForResult camera = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri's id picks the row the scanner inserted, and its DATA column holds the
		// file path the app expects the camera to write to.
		Cursor file = caller.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=" + ContentUris.parseId(output), null, null);
		assertTrue(file.moveToFirst());
		FileOutputStream out = new FileOutputStream(file.getString(0));
		file.close();
		// A 40×30 PNG is written so the app has a real image file to read and upload.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A camera that writes to `EXTRA_OUTPUT` returns no data intent, so RESULT_OK with null is
		// what the app receives.
		shadowOf(caller).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** LoginActivity's answer for the phone: MainActivity's intent, or null after a refusal toast. */
	private static Intent logInWith(String phone) {
		// Only the mobile is set, so the login is decided by that number alone.
		User user = new User();
		user.mobile = phone;
		return logIn(user, "pw123456");
	}

	@Test
	public void profileChangesAreSavedAndShownAgain() throws Exception {
		User user = loggedIn("小明");
		UserInfoActivity_6 profile = profile("小明");
		set(profile, R.id.user_info_name, "大明");
		profile.findViewById(R.id.user_info_commit).performClick();
		assertTrue(waitForToast("保存成功"));
		profile.findViewById(R.id.user_info_sexgo_ll).performClick();
		// The second option of the sex dialog, which the app shows as 女 and saves as "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.alerdig_two_ll2).performClick();
		assertTrue(waitForText(profile, R.id.user_info_sex, "女"));
		takePicture(profile, R.id.user_info_iv);
		assertTrue(waitForToast("头像上传成功"));

		SelectProinceActivity place = open(profile, R.id.user_info_shenggo_ll, SelectProinceActivity.class);
		PickersTest.tap(place, "江苏省");
		// The province picker itself starts the city picker for a result. The city result goes
		// back to the province screen first, and only then does the province screen's result reach
		// the profile, which shows the two names joined.
		UserChoiceActivity city = Robolectric.buildActivity(UserChoiceActivity.class, shadowOf(place).peekNextStartedActivityForResult().intent).setup().get();
		PickersTest.tap(city, "苏州市");
		back(place, city);
		back(profile, place);
		assertTrue(waitForText(profile, R.id.user_info_sheng, "江苏省苏州市"));
		choose(profile, R.id.user_info_schoolgo_ll, "姑苏学院");
		assertTrue(waitForText(profile, R.id.user_info_school, "姑苏学院"));
		// Interests are multi-select: both taps are kept and `tv_right` confirms them. The profile
		// joins them with a comma in tap order.
		UserChoiceActivity interests = open(profile, R.id.user_info_lovego_ll, UserChoiceActivity.class);
		PickersTest.tap(interests, "足球");
		PickersTest.tap(interests, "摄影");
		interests.findViewById(R.id.tv_right).performClick();
		back(profile, interests);
		assertTrue(waitForText(profile, R.id.user_info_love, "足球,摄影"));
		choose(profile, R.id.user_info_hango_ll, "艺术");
		assertTrue(waitForText(profile, R.id.user_info_hang, "艺术"));

		// The server's record now holds the saved nickname and sex "1".
		assertEquals("大明", user.nickname);
		assertEquals("1", user.sex);
		// The head URL's last path segment must name a file the server stored, and the same URL is
		// cached in shared preferences.
		assertTrue(server.store.files.containsKey(user.head.substring(user.head.lastIndexOf('/') + 1)));
		assertEquals(user.head, SharedPreferencesUtils.getInstance().getHead());
		// A second profile screen loads from the server, so matching text in every field shows the
		// changes were kept and not just displayed.
		UserInfoActivity_6 again = profile("大明");
		for (int shown : new int[] { R.id.user_info_sex, R.id.user_info_sheng, R.id.user_info_school, R.id.user_info_love, R.id.user_info_hang }) {
			assertEquals(text(profile.getWindow().getDecorView(), shown), text(again.getWindow().getDecorView(), shown));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("大明", text(main.getWindow().getDecorView(), R.id.tv_username));
	}

	@Test
	public void signatureIsLoadedAndSaved() {
		User user = loggedIn("签名");
		// Set on the server record before the profile loads, so both screens must read it from
		// there.
		user.word = "旧的签名";
		UserInfoActivity_6 profile = profile("签名");
		assertEquals("旧的签名", text(profile.getWindow().getDecorView(), R.id.user_info_word));
		UserSignatureActivity sign = open(profile, R.id.user_info_wordgo_ll, UserSignatureActivity.class);
		assertTrue(waitForText(sign, R.id.user_sign_signet, "旧的签名"));
		set(sign, R.id.user_sign_signet, "新的签名");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		assertTrue(waitForToast("保存成功"));
		// Saving closes the signature screen, and its result updates the profile's signature line.
		assertTrue(sign.isFinishing());
		back(profile, sign);
		assertTrue(waitForText(profile, R.id.user_info_word, "新的签名"));
		assertEquals("新的签名", user.word);
	}

	@Test
	public void newPhoneLogsInAndOldIsRefused() {
		User user = loggedIn("换号");
		String old = user.mobile;
		String phone = newPhone();
		UserInfoActivity_6 profile = profile("换号");
		UserPhoneUpdateActivity update = open(profile, R.id.user_info_phonego_ll, UserPhoneUpdateActivity.class);
		set(update, R.id.user_update_num, phone);
		update.findViewById(R.id.user_update_send).performClick();
		// The code is then read from the test server for this phone, as a real user would receive
		// it.
		assertTrue(waitForToast("验证码发送成功请注意接收"));
		set(update, R.id.user_update_write, server.codeFor(phone));
		update.findViewById(R.id.user_update_commit).performClick();
		assertTrue(waitForToast("修改成功"));
		back(profile, update);
		assertEquals(phone, text(profile.getWindow().getDecorView(), R.id.user_info_phones));

		// The new number logs in. The old one is refused as unregistered, so the change moved the
		// account rather than adding a second number.
		assertNotNull(logInWith(phone));
		assertNull(logInWith(old));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studentVerificationIsSentWithTheCardPictures() throws Exception {
		User user = loggedIn("学生");
		// Place and school ids are set straight on the record so the student check screen opens
		// with the school filled in.
		user.provinceId = "1";
		user.cityId = "1";
		user.schoolId = "1";
		user.school = "江宁大学";
		UserInfoActivity_6 profile = profile("学生");
		assertEquals("未认证", text(profile.getWindow().getDecorView(), R.id.user_info_relcheckgo));
		profile.findViewById(R.id.user_info_relcheckgo_ll).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 0, 0);
		UserStudentCheckActivity check = Robolectric.buildActivity(UserStudentCheckActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
		assertEquals("江宁大学", text(check.getWindow().getDecorView(), R.id.user_student_check_school));
		set(check, R.id.user_student_check_name, "李雷");
		check.findViewById(R.id.user_student_check_datego_ll).performClick();
		// The start-year dialog fills its list asynchronously, so the test waits until it holds
		// its 7 entries before tapping the fifth, which the auth record later shows as startYear
		// 2014.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv) != null
						&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).getCount() == 7;
			}
		}));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 4, 4);
		choose(check, R.id.user_student_check_schoolgo_ll, "江宁理工大学");
		// Submitting without card pictures is refused at once, before any request is sent.
		check.findViewById(R.id.user_student_check_commit).performClick();
		assertEquals("没有上传认证图片", ShadowToast.getTextOfLatestToast());
		takePicture(check, R.id.user_student_check_iv1);
		takePicture(check, R.id.user_student_check_iv2);
		check.findViewById(R.id.user_student_check_commit).performClick();
		assertTrue(waitForToast("后台正在审核，请耐心等待..."));
		back(profile, check);
		assertTrue(waitForText(profile, R.id.user_info_relcheckgo, "审核中"));

		// After submission the cached status is "3". The auth record carries the school chosen in
		// the picker (id "2"), not the profile's own school id "1", a sex of "0", and a card
		// picture stored under the server's files path.
		assertEquals("3", SharedPreferencesUtils.getInstance().getStatus());
		assertEquals("2014", user.auth.get("startYear").getAsString());
		assertEquals("2", user.auth.get("schoolId").getAsString());
		assertEquals("0", user.auth.get("sex").getAsString());
		assertTrue(user.auth.get("contentPic").getAsString().startsWith(server.baseUrl() + "files/"));
	}

	@Test
	public void signatureOverLongOrEmptyIsRefused() {
		User user = loggedIn("长签名");
		user.word = "原来的";
		UserSignatureActivity sign = Robolectric.buildActivity(UserSignatureActivity.class).setup().get();
		assertTrue(waitForText(sign, R.id.user_sign_signet, "原来的"));
		set(sign, R.id.user_sign_signet, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		assertEquals("输入字符超过50个", ShadowToast.getTextOfLatestToast());
		set(sign, R.id.user_sign_signet, "");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		assertTrue(waitForToast("签名不能为空"));
		assertEquals("原来的", user.word);
	}

	@Test
	public void phoneChangeNeedsTheRightCodeAFreePhoneAndAFreshCode() {
		User user = loggedIn("错码");
		User other = newUser("别人", "pw123456");
		String phone = newPhone();
		UserPhoneUpdateActivity update = Robolectric.buildActivity(UserPhoneUpdateActivity.class).setup().get();
		set(update, R.id.user_update_num, "12345");
		update.findViewById(R.id.user_update_send).performClick();
		assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		set(update, R.id.user_update_num, phone);
		update.findViewById(R.id.user_update_send).performClick();
		assertTrue(waitForToast("验证码发送成功请注意接收"));
		String code = server.codeFor(phone);
		set(update, R.id.user_update_write, code.equals("000000") ? "111111" : "000000");
		update.findViewById(R.id.user_update_commit).performClick();
		assertTrue(waitForToast("验证码错误"));

		set(update, R.id.user_update_num, other.mobile);
		set(update, R.id.user_update_write, code);
		update.findViewById(R.id.user_update_commit).performClick();
		assertTrue(waitForToast("该手机号已注册"));

		// Advancing the main looper 100 seconds runs out the resend countdown, so the button text
		// returns and the earlier code is now refused as expired. The screen stays open and the
		// user's mobile is unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.SECONDS);
		assertEquals("重新发送", text(update.getWindow().getDecorView(), R.id.user_update_send));
		set(update, R.id.user_update_num, phone);
		set(update, R.id.user_update_write, code);
		update.findViewById(R.id.user_update_commit).performClick();
		assertEquals("验证码已过期", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		assertNotEquals(phone, user.mobile);
	}

	@Test
	public void otherVerificationNeedsARegisteredHelperAndIsSentOnce() {
		User user = loggedIn("协助");
		User helper = newUser("协助人", "pw123456");
		UserInfoActivity_6 profile = profile("协助");
		profile.findViewById(R.id.user_info_relcheckgo_ll).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 1, 1);
		UserOtherCheckActivity check = Robolectric.buildActivity(UserOtherCheckActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
		set(check, R.id.user_other_check_et1, "1380000");
		check.findViewById(R.id.user_other_check_commit).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		set(check, R.id.user_other_check_et1, newPhone());
		set(check, R.id.user_other_check_et2, "王五");
		check.findViewById(R.id.user_other_check_commit).performClick();
		// A well-formed number with no account is refused by the server.
		assertTrue(waitForToast("该手机号未注册"));

		set(check, R.id.user_other_check_et1, helper.mobile);
		check.findViewById(R.id.user_other_check_commit).performClick();
		assertTrue(waitForToast("后台正在审核，请耐心等待。。。"));
		back(profile, check);
		assertTrue(waitForText(profile, R.id.user_info_relcheckgo, "审核中"));
		// Success records the helper's id in the auth record, and the profile shows the name typed
		// in the form.
		assertEquals(helper.id, user.auth.get("helperId").getAsString());
		assertEquals("王五", text(profile.getWindow().getDecorView(), R.id.user_info_relname));

		// A fresh helper screen is refused at once because a review is already pending.
		check = Robolectric.buildActivity(UserOtherCheckActivity.class).setup().get();
		set(check, R.id.user_other_check_et1, helper.mobile);
		check.findViewById(R.id.user_other_check_commit).performClick();
		assertEquals("正在等待审核，请不要重复提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileNeedsANicknameAndAPlaceBeforeASchool() {
		User user = loggedIn("无名");
		UserInfoActivity_6 profile = profile("无名");
		set(profile, R.id.user_info_name, " ");
		profile.findViewById(R.id.user_info_commit).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.user_info_schoolgo_ll).performClick();
		assertEquals("请先选择所在地", ShadowToast.getTextOfLatestToast());
		// The school picker requires a place first, so no screen is started.
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertEquals("无名", user.nickname);
	}

	@Test
	public void studentVerificationNeedsASchoolAndAName() throws Exception {
		User user = loggedIn("没学校");
		UserInfoActivity_6 profile = profile("没学校");
		profile.findViewById(R.id.user_info_relcheckgo_ll).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 0, 0);
		// The check intent is taken from the plain started queue here, since no result is
		// delivered back to the profile in this test.
		UserStudentCheckActivity check = Robolectric.buildActivity(UserStudentCheckActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		check.findViewById(R.id.user_student_check_schoolgo_ll).performClick();
		// With no school on the profile, the school row asks the user to complete it, and
		// confirming opens the profile screen.
		assertEquals("请先完善个人资料", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
		assertEquals(UserInfoActivity_6.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		takePicture(check, R.id.user_student_check_iv1);
		takePicture(check, R.id.user_student_check_iv2);
		check.findViewById(R.id.user_student_check_commit).performClick();
		// The submit runs behind a progress dialog. Once it closes, the screen is still open, the
		// status is still "0" and no auth record was made, because school and name are missing.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		assertFalse(check.isFinishing());
		assertEquals("0", user.status);
		assertNull(user.auth);
	}
}

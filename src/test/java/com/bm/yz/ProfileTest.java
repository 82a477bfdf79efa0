package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bm.yz.activity.UserOtherCheckActivity;
import com.bm.yz.activity.UserPhoneUpdateActivity;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class ProfileTest extends AppHarness {

	private static User loggedIn(String nickname) {
		User user = newUser(nickname, "pw123456");
		assertNotNull(logIn(user, "pw123456"));
		return user;
	}

	private static void waitForToast(final String text) {
		assertTrue(text, waitFor(new Check() {
			@Override
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	private static void waitForText(final Activity activity, final int id, final String text) {
		assertTrue(text, waitFor(new Check() {
			@Override
			public boolean done() {
				return text.equals(text(activity.getWindow().getDecorView(), id));
			}
		}));
	}

	private static void set(Activity activity, int id, String text) {
		fill(activity.getWindow().getDecorView(), id, text);
	}

	/** LoginActivity's answer for the phone: MainActivity's intent, or null after a refusal toast. */
	private static Intent logInWith(String phone) {
		ShadowToast.reset();
		User user = new User();
		user.mobile = phone;
		return logIn(user, "pw123456");
	}

	@Test
	public void signatureIsLoadedAndSaved() {
		User user = loggedIn("签名");
		user.word = "旧的签名";
		UserSignatureActivity sign = Robolectric.buildActivity(UserSignatureActivity.class).setup().get();
		waitForText(sign, R.id.user_sign_signet, "旧的签名");
		set(sign, R.id.user_sign_signet, "新的签名");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		waitForToast("保存成功");
		assertTrue(sign.isFinishing());
		assertEquals("新的签名", user.word);
	}

	@Test
	public void newPhoneLogsInAndOldIsRefused() {
		User user = loggedIn("换号");
		String old = user.mobile;
		String phone = newPhone();
		UserPhoneUpdateActivity update = Robolectric.buildActivity(UserPhoneUpdateActivity.class).setup().get();
		set(update, R.id.user_update_num, phone);
		update.findViewById(R.id.user_update_send).performClick();
		waitForToast("验证码发送成功请注意接收");
		set(update, R.id.user_update_write, server.codeFor(phone));
		update.findViewById(R.id.user_update_commit).performClick();
		waitForToast("修改成功");
		assertEquals(1003, shadowOf(update).getResultCode());
		assertEquals(phone, shadowOf(update).getResultIntent().getStringExtra("phone"));

		assertNotNull(logInWith(phone));
		assertNull(logInWith(old));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signatureOverLongOrEmptyIsRefused() {
		User user = loggedIn("长签名");
		user.word = "原来的";
		UserSignatureActivity sign = Robolectric.buildActivity(UserSignatureActivity.class).setup().get();
		waitForText(sign, R.id.user_sign_signet, "原来的");
		set(sign, R.id.user_sign_signet, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		assertEquals("输入字符超过50个", ShadowToast.getTextOfLatestToast());
		set(sign, R.id.user_sign_signet, "");
		sign.findViewById(R.id.user_sign_signbn).performClick();
		waitForToast("签名不能为空");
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
		waitForToast("验证码发送成功请注意接收");
		String code = server.codeFor(phone);
		set(update, R.id.user_update_write, code.equals("000000") ? "111111" : "000000");
		update.findViewById(R.id.user_update_commit).performClick();
		waitForToast("验证码错误");

		set(update, R.id.user_update_num, other.mobile);
		set(update, R.id.user_update_write, code);
		update.findViewById(R.id.user_update_commit).performClick();
		waitForToast("该手机号已注册");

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
		UserOtherCheckActivity check = Robolectric.buildActivity(UserOtherCheckActivity.class).setup().get();
		set(check, R.id.user_other_check_et1, "1380000");
		check.findViewById(R.id.user_other_check_commit).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		set(check, R.id.user_other_check_et1, newPhone());
		set(check, R.id.user_other_check_et2, "王五");
		check.findViewById(R.id.user_other_check_commit).performClick();
		waitForToast("该手机号未注册");

		set(check, R.id.user_other_check_et1, helper.mobile);
		check.findViewById(R.id.user_other_check_commit).performClick();
		waitForToast("后台正在审核，请耐心等待。。。");
		assertEquals(1005, shadowOf(check).getResultCode());
		assertEquals("3", user.status);
		assertEquals(helper.id, user.auth.get("helperId").getAsString());
	}
}

package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.UserPhoneUpdateActivity;
import com.bm.yz.activity.UserSignatureActivity;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
}

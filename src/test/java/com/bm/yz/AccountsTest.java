/*
 * Robolectric tests that drive the sign-up, log-in and password-reset screens as a user does,
 * against the server and helpers inherited from AppHarness. Server replies come back
 * asynchronously, so results are awaited with waitFor checks instead of being read at once. tabs
 * is built lazily by tab and shared by later calls within one test; its content container holds
 * the log-in view at index 0 and the register view at 1.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bm.yz.activity.ForgetActivity;
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.RegisterActivity;
import com.bm.yz.activity.UserAgreement;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.db.UserDao;
import com.bm.yz.server.User;
import com.bm.yz.utils.MD5Tools;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountsTest extends AppHarness {

	private LoginRegistActivty tabs;

	/** The log-in tab's view (0) or the register tab's (1). */
	private View tab(int index) {
		// Built once per test; a test that needs a particular start assigns tabs itself first.
		if (tabs == null) {
			tabs = Robolectric.buildActivity(LoginRegistActivty.class).setup().get();
		}
		return ((ViewGroup) tabs.findViewById(R.id.content)).getChildAt(index);
	}

	/**
	 * Waits until the activity has asked to start another one, then takes that intent off the
	 * queue so a later call sees the next start.
	 */
	private static Intent waitForStart(final Activity activity) {
		waitFor(new Check() {
			@Override
			public boolean done() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Asks for a code and fills in the form as a user does; returns the phone. */
	private static String fillRegistration(View form, String nickname, String password) {
		String phone = newPhone();
		fill(form, R.id.phone, phone);
		form.findViewById(R.id.verif_b).performClick();
		// Waits for the send-success toast before reading the code the server issued for this
		// phone.
		assertTrue(waitForToast("验证码发送成功请注意接收"));
		fill(form, R.id.user, nickname);
		fill(form, R.id.verif, server.codeFor(phone));
		fill(form, R.id.passw, password);
		fill(form, R.id.passw_confirm, password);
		// Ticks the agreement box, the last check before submitting.
		form.findViewById(R.id.iv_file_checkBox).performClick();
		return phone;
	}

	@Test
	public void registerTabKeepsAccountAndMovesToLogin() {
		// Built here rather than through tab so the switch to register happens on this instance;
		// idling the main looper lets the switch take effect before visibility is checked.
		tabs = Robolectric.buildActivity(LoginRegistActivty.class).setup().get();
		tabs.findViewById(R.id.tv_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View register = tab(1);
		final View login = tab(0);
		assertEquals(View.VISIBLE, register.getVisibility());
		final String phone = fillRegistration(register, "小明", "abc123");
		register.findViewById(R.id.re_b).performClick();
		// Success shows as the log-in tab's phone field holding the new number; the password
		// carries over too and the log-in view is shown again.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return phone.equals(text(login, R.id.phone));
			}
		}));
		assertEquals("abc123", text(login, R.id.passw));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, register.getVisibility());
		assertEquals("小明", server.store.userByMobile(phone).nickname);
		// The server stores the MD5 of the password, not the text.
		assertEquals(MD5Tools.encodeByMD5("abc123"), server.store.userByMobile(phone).password);
	}

	@Test
	public void registerChecksShowToastsAndSendNothing() {
		View form = tab(1);
		String phone = newPhone();
		form.findViewById(R.id.verif_b).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.phone, "23800000000");
		form.findViewById(R.id.verif_b).performClick();
		assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// Each row is nickname, phone, code, password, confirm, expected toast; the checks run in
		// order, so each row breaks only the rule it targets and satisfies the earlier ones, and
		// the last row passes all but the unticked agreement.
		String[][] cases = {
				{ "", phone, "1", "abc123", "abc123", "昵称不能为空" },
				{ "n", "", "1", "abc123", "abc123", "手机号码不能为空" },
				{ "n", "1380000", "1", "abc123", "abc123", "手机号码不正确，请重新输入" },
				{ "n", phone, "", "abc123", "abc123", "验证码不能为空" },
				{ "n", phone, "1", "", "", "密码不能为空" },
				{ "n", phone, "1", "abc12", "abc12", "密码长度限制6-12位" },
				{ "n", phone, "1", "abc123456789x", "abc123456789x", "密码长度限制6-12位" },
				{ "n", phone, "1", "abc123", "", "确认密码不能为空" },
				{ "n", phone, "1", "abc123", "abc124", "两次密码不一致,请重输入" },
				{ "n", phone, "1", "abc123", "abc123", "请选择接受用户协议" } };
		for (String[] c : cases) {
			fill(form, R.id.user, c[0]);
			fill(form, R.id.phone, c[1]);
			fill(form, R.id.verif, c[2]);
			fill(form, R.id.passw, c[3]);
			fill(form, R.id.passw_confirm, c[4]);
			form.findViewById(R.id.re_b).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// all checks passed: the server refuses a code it never sent
		form.findViewById(R.id.iv_file_checkBox).performClick();
		form.findViewById(R.id.re_b).performClick();
		assertTrue(waitForToast("验证码错误"));
		// Two toasts from the code button, one per case and the server's refusal: cases.length +
		// 3.
		assertEquals(cases.length + 3, ShadowToast.shownToastCount());
		assertNull(server.store.userByMobile(phone));
	}

	@Test
	public void agreementLinkShowsTheAgreement() throws Exception {
		tab(1).findViewById(R.id.file_agreement).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		UserAgreement agreement = open(UserAgreement.class, intent);
		WebView web = (WebView) agreement.findViewById(R.id.wv_user_agreement);
		// The agreement page loads a bundled asset; opening it shows the file exists and is not
		// empty.
		assertEquals("file:///android_asset/file.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(agreement.getAssets().open("file.htm").available() > 0);
	}

	@Test
	public void registerActivityFromLoginScreenThenLogsInAtOnce() {
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loginScreen.findViewById(R.id.tv_right).performClick();
		Intent next = shadowOf(loginScreen).getNextStartedActivity();
		RegisterActivity register = open(RegisterActivity.class, next);
		String phone = fillRegistration(register.getWindow().getDecorView(), "小红", "pass777");
		register.findViewById(R.id.re_b).performClick();
		Intent toLogin = waitForStart(register);
		// The log-in intent carries from = 211 and the phone; a LoginActivity built with it logs
		// in without further input and opens MainActivity.
		assertEquals(211, toLogin.getIntExtra("from", 0));
		assertEquals(phone, toLogin.getStringExtra("phone"));

		LoginActivity autoLogin = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		assertEquals(MainActivity.class.getName(), waitForStart(autoLogin).getComponent().getClassName());
		// The chat user is "easemob_" followed by the server's user id.
		assertEquals("easemob_" + server.store.userByMobile(phone).id, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginTabSavesUserLogsChatInAndOpensMain() {
		User user = newUser("阿花", "secret1");
		View login = tab(0);
		fill(login, R.id.phone, user.mobile);
		fill(login, R.id.passw, "secret1");
		login.findViewById(R.id.ll_remember_psw).performClick();
		login.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(tabs).getComponent().getClassName());
		// The phone is saved but the password entry is left empty.
		assertEquals(user.mobile, SharedPreferencesUtils.getInstance().getInfo("Phone"));
		assertEquals("", SharedPreferencesUtils.getInstance().getInfo("PassWord"));
		assertTrue(YzApplication.isLogin);
		assertEquals(user.id, SharedPreferencesUtils.getInstance().getUserId());
		assertEquals("阿花", SharedPreferencesUtils.getInstance().getNick());
		assertEquals("easemob_" + user.id, EMChatManager.getInstance().getCurrentUser());
		Map<String, com.bm.yz.bean.User> contacts = new UserDao(RuntimeEnvironment.getApplication()).getContactList();
		// Logging in seeds the contact list with the new-friends and groups entries.
		assertTrue(contacts.containsKey("item_new_friends") && contacts.containsKey("item_groups"));
		assertTrue(tabs.isFinishing());
		YzApplication.isLogin = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity shows the nickname saved at log-in.
		assertEquals("阿花", text(main.getWindow().getDecorView(), R.id.tv_username));
	}

	@Test
	public void loginRefusalsShowMessageAndLogNothingIn() {
		User user = newUser("阿强", "secret2");
		View login = tab(0);
		// Client checks run in order (empty fields, bad phone, empty password), and each toast is
		// there at once, so no wait is needed.
		login.findViewById(R.id.login).performClick();
		assertEquals("登录为空请输入您的用户信息", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.phone, "12345678901");
		fill(login, R.id.passw, "secret2");
		login.findViewById(R.id.login).performClick();
		assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.phone, user.mobile);
		fill(login, R.id.passw, "");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		fill(login, R.id.passw, "secret3");
		login.findViewById(R.id.login).performClick();
		// Server refusals arrive later and are awaited: a wrong password, then an unregistered
		// number.
		assertTrue(waitForToast("密码错误"));
		fill(login, R.id.phone, newPhone());
		login.findViewById(R.id.login).performClick();
		assertTrue(waitForToast("该手机号未注册"));
		// After both refusals nothing is logged in and no screen was started.
		assertFalse(YzApplication.isLogin);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(shadowOf(tabs).peekNextStartedActivity());
	}

	@Test
	public void loginActivityRemembersPassword() {
		User user = newUser("记性", "remember1");
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(first.getWindow().getDecorView(), R.id.phone, user.mobile);
		fill(first.getWindow().getDecorView(), R.id.passw, "remember1");
		// Ticking this checkbox makes the next LoginActivity prefill both phone and password.
		first.findViewById(R.id.iv_remember_psw_checkbox).performClick();
		first.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(first).getComponent().getClassName());

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(user.mobile, text(next.getWindow().getDecorView(), R.id.phone));
		assertEquals("remember1", text(next.getWindow().getDecorView(), R.id.passw));
	}

	@Test
	public void codeIsMadeByTheServerNotByTheClient() throws Exception {
		// Posts straight to the code endpoint with a client-chosen random and matching tokens,
		// where url_token is the MD5 of phone, timestamp, random and token joined; the server
		// answers status 0 yet issues its own code, and registering with the chosen one is
		// refused.
		String phone = newPhone();
		String chosen = "123456";
		String timestamp = String.valueOf(System.currentTimeMillis());
		String token = MD5Tools.encodeByMD5(chosen);
		assertEquals("0", post(Urls.HOST + "account/getCode", "mobile", phone, "timestamp", timestamp, "random", chosen, "token", token,
				"url_token", MD5Tools.encodeByMD5(phone + timestamp + chosen + token)).get("status").getAsString());
		assertFalse(chosen.equals(server.codeFor(phone)));
		assertFalse("0".equals(post(Urls.HOST + "account/regist", "nickname", "n", "mobile", phone, "password", "p", "code", chosen)
				.get("status").getAsString()));
	}

	@Test
	public void forgotPasswordReplacesTheOldOne() {
		User user = newUser("健忘", "oldpass1");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		View form = forget.getWindow().getDecorView();
		fill(form, R.id.phone, user.mobile);
		form.findViewById(R.id.verif_b).performClick();
		assertTrue(waitForToast("验证码发送成功请注意接收"));
		// Picks a code sure to differ from the one issued.
		fill(form, R.id.verif, "000000".equals(server.codeFor(user.mobile)) ? "111111" : "000000");
		fill(form, R.id.passw, "newpass1");
		fill(form, R.id.passw_confirm, "newpass1");
		form.findViewById(R.id.over).performClick();
		assertTrue(waitForToast("验证码错误"));
		// The stored hash is unchanged after the refused code.
		assertEquals(MD5Tools.encodeByMD5("oldpass1"), user.password);

		fill(form, R.id.verif, server.codeFor(user.mobile));
		form.findViewById(R.id.over).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		}));
		// Success shows a popup whose log-in button opens LoginRegistActivty with the phone.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.login_popu).performClick();
		Intent toLogin = shadowOf(forget).getNextStartedActivity();
		assertEquals(LoginRegistActivty.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(user.mobile, toLogin.getStringExtra("phone"));

		// logIn gives null when the server refuses the old password; the new password logs in and
		// opens MainActivity.
		assertNull(logIn(user, "oldpass1"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), logIn(user, "newpass1").getComponent().getClassName());
		assertEquals("easemob_" + user.id, EMChatManager.getInstance().getCurrentUser());
	}
}

// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.easemob.chat.ChatStore;
import com.google.gson.JsonObject;

/** account/*: SMS codes (made here; the app's random only signs the request), register, login, new password, logout. */
class AccountModule {

	private static final SecureRandom CODES = new SecureRandom();

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("account/getCode", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String mobile = request.text("mobile");
				String random = request.text("random");
				String token = request.text("token");
				if (mobile.length() == 0) {
					return Reply.refuse("手机号不能为空");
				}
				String timestamp = request.text("timestamp");
				if (random.length() == 0 || !token.equalsIgnoreCase(md5(random))
						|| !request.text("url_token").equalsIgnoreCase(md5(mobile + timestamp + random + token))
						|| !timestamp.matches("\\d{1,18}") || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > 10 * 60 * 1000L) {
					return Reply.refuse("请求校验失败");
				}
				String code = String.format("%06d", CODES.nextInt(1000000));
				store.codes.put(mobile, code);
				// The code goes only to standard output and no text message is sent, so a test or
				// local run has to read it from the console or from store.codes.
				System.out.println("SMS code for " + mobile + ": " + code);
				JsonObject data = new JsonObject();
				data.addProperty("mobile", mobile);
				return Reply.ok("验证码已发送", data);
			}
		});

		server.handle("account/regist", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String nickname = request.text("nickname");
				String mobile = request.text("mobile");
				String password = request.text("password");
				if (nickname.length() == 0) {
					return Reply.refuse("昵称不能为空");
				}
				if (mobile.length() == 0) {
					return Reply.refuse("手机号不能为空");
				}
				if (password.length() == 0) {
					return Reply.refuse("密码不能为空");
				}
				if (store.userByMobile(mobile) != null) {
					return Reply.refuse("该手机号已注册");
				}
				if (!codeMatches(store, mobile, request.text("code"))) {
					return Reply.refuse("验证码错误");
				}
				store.codes.remove(mobile);
				User user = new User();
				user.id = store.newId("user");
				user.nickname = nickname;
				user.mobile = mobile;
				user.password = password;
				store.users.put(user.id, user);
				return Reply.ok("注册成功", Reply.data("userInfo", user));
			}
		});

		server.handle("account/login", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.userByMobile(request.text("mobile"));
				if (user == null) {
					return Reply.refuse("该手机号未注册");
				}
				if (!user.password.equalsIgnoreCase(request.text("password"))) {
					return Reply.refuse("密码错误");
				}
				store.online.add(user.id);
				return Reply.ok("登录成功", Reply.data("userInfo", user));
			}
		});

		server.handle("account/findPsw", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String mobile = request.text("mobile");
				String password = request.text("password");
				User user = store.userByMobile(mobile);
				if (user == null) {
					return Reply.refuse("该手机号未注册");
				}
				if (!codeMatches(store, mobile, request.text("code"))) {
					return Reply.refuse("验证码错误");
				}
				if (password.length() == 0) {
					return Reply.refuse("密码不能为空");
				}
				store.codes.remove(mobile);
				user.password = password;
				ChatStore.resetPassword("easemob_" + user.id, password);
				store.online.remove(user.id);
				return Reply.ok("密码修改成功", Reply.data("userInfo", user));
			}
		});

		server.handle("account/logout", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String userId = request.text("userId");
				if (userId.length() == 0) {
					return Reply.refuse("用户ID不能为空");
				}
				store.online.remove(userId);
				User user = store.users.get(userId);
				return Reply.ok("退出成功", user == null ? new JsonObject() : Reply.data("userInfo", user));
			}
		});
	}

	static boolean codeMatches(Store store, String mobile, String code) {
		String kept = store.codes.get(mobile);
		return kept != null && code.length() > 0 && kept.equals(code);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, as the app's MD5Tools.encodeByMD5. */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

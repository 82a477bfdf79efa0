// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.List;

import com.google.gson.JsonObject;

/** person/info, saveInfo, updateHead, myWord, saveWord, updateMobile, cardAuth, userAuth: one's own profile and verification. */
class PersonModule {

	static void install(final YzServer server) {
		final Store store = server.store;

		server.handle("person/info", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				return Reply.ok(Reply.data("userInfo", user));
			}
		});

		server.handle("person/saveInfo", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				String nickname = request.text("nickname").trim();
				String sex = request.text("sex");
				if (nickname.length() == 0) {
					return Reply.refuse("昵称不能为空");
				}
				if (!sex.equals("0") && !sex.equals("1")) {
					return Reply.refuse("请选择性别");
				}
				String provinceId = request.text("provinceId");
				String cityId = request.text("cityId");
				String province = ChoiceModule.name(store, "provinces", provinceId);
				List<JsonObject> city = ChoiceModule.items(store, "cities", "id", cityId);
				if (provinceId.length() > 0 && (province == null || cityId.length() == 0 || city.isEmpty()
						|| !provinceId.equals(city.get(0).get("provinceId").getAsString()))) {
					return Reply.refuse("所在地不存在");
				}
				String school = ChoiceModule.name(store, "schools", request.text("schoolId"));
				if (request.text("schoolId").length() > 0 && school == null) {
					return Reply.refuse("学校不存在");
				}
				String label = ChoiceModule.name(store, "labels", request.text("lablesId"));
				if (request.text("lablesId").length() > 0 && label == null) {
					return Reply.refuse("行业不存在");
				}
				StringBuilder interest = new StringBuilder();
				if (request.text("interestId").length() > 0) {
					for (String id : request.text("interestId").split(",")) {
						List<JsonObject> item = ChoiceModule.items(store, "interests", "id", id);
						if (id.length() == 0 || item.isEmpty()) {
							return Reply.refuse("兴趣不存在");
						}
						interest.append(interest.length() == 0 ? "" : ",").append(item.get(0).get("interest").getAsString());
					}
				}
				user.nickname = nickname;
				user.sex = sex;
				user.provinceId = province == null ? "" : provinceId;
				user.provinceName = province == null ? "" : province;
				user.cityId = province == null ? "" : cityId;
				user.cityName = province == null ? "" : city.get(0).get("name").getAsString();
				user.schoolId = school == null ? "" : request.text("schoolId");
				user.school = school == null ? "" : school;
				user.schoolName = user.school;
				user.interestId = request.text("interestId");
				user.interest = interest.toString();
				user.lablesId = label == null ? "" : request.text("lablesId");
				user.lables = label == null ? "" : label;
				return Reply.ok("保存成功", Reply.data("userInfo", user));
			}
		});

		server.handle("person/updateHead", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				String head = server.keepUpload(request, "head");
				if (head == null) {
					return Reply.refuse("请选择头像");
				}
				user.head = head;
				return Reply.ok("头像修改成功", Reply.data("userInfo", user));
			}
		});

		server.handle("person/myWord", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				JsonObject word = new JsonObject();
				word.addProperty("word", user.word);
				JsonObject data = new JsonObject();
				data.add("word", word);
				return Reply.ok(data);
			}
		});

		server.handle("person/saveWord", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				String word = request.text("word").trim();
				if (word.length() == 0) {
					return Reply.refuse("签名不能为空");
				}
				if (word.length() > 50) {
					return Reply.refuse("输入字符超过50个");
				}
				user.word = word;
				return Reply.ok("保存成功", Reply.data("userInfo", user));
			}
		});

		server.handle("person/updateMobile", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				String mobile = request.text("mobile");
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				if (mobile.length() == 0) {
					return Reply.refuse("手机号不能为空");
				}
				if (store.userByMobile(mobile) != null) {
					return Reply.refuse("该手机号已注册");
				}
				if (!AccountModule.codeMatches(store, mobile, request.text("code"))) {
					return Reply.refuse("验证码错误");
				}
				store.codes.remove(mobile);
				user.mobile = mobile;
				return Reply.ok("修改成功", Reply.data("userInfo", user));
			}
		});

		server.handle("person/cardAuth", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				Reply refused = refuseAgain(user);
				if (refused != null) {
					return refused;
				}
				if (request.text("name").trim().length() == 0) {
					return Reply.refuse("姓名不能为空");
				}
				if (!request.text("sex").equals("0") && !request.text("sex").equals("1")) {
					return Reply.refuse("请选择性别");
				}
				if (request.text("startYear").length() == 0) {
					return Reply.refuse("请选择入学年份");
				}
				if (ChoiceModule.name(store, "schools", request.text("schoolId")) == null) {
					return Reply.refuse("请选择学校");
				}
				if (!request.uploads.containsKey("coverPic") || !request.uploads.containsKey("contentPic")) {
					return Reply.refuse("没有上传认证图片");
				}
				JsonObject auth = new JsonObject();
				auth.addProperty("type", "card");
				for (String field : new String[] { "name", "sex", "startYear", "schoolId" }) {
					auth.addProperty(field, request.text(field).trim());
				}
				auth.addProperty("coverPic", server.keepUpload(request, "coverPic"));
				auth.addProperty("contentPic", server.keepUpload(request, "contentPic"));
				return waitForReview(user, auth);
			}
		});

		server.handle("person/userAuth", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				Reply refused = refuseAgain(user);
				if (refused != null) {
					return refused;
				}
				User helper = store.userByMobile(request.text("mobile"));
				if (helper == null) {
					return Reply.refuse("该手机号未注册");
				}
				if (helper == user) {
					return Reply.refuse("请填写他人的手机号");
				}
				if (request.text("name").trim().length() == 0) {
					return Reply.refuse("姓名不能为空");
				}
				JsonObject auth = new JsonObject();
				auth.addProperty("type", "user");
				auth.addProperty("helperId", helper.id);
				auth.addProperty("name", request.text("name").trim());
				return waitForReview(user, auth);
			}
		});
	}

	/** A verification is not sent again while one waits for review or after one passed. */
	private static Reply refuseAgain(User user) {
		if ("3".equals(user.status)) {
			return Reply.refuse("正在等待审核，请不要重复提交");
		}
		if ("2".equals(user.status)) {
			return Reply.refuse("您已通过认证");
		}
		return null;
	}

	/** Keeps the verification for the operator's review; the user's status becomes "3", waiting. */
	private static Reply waitForReview(User user, JsonObject auth) {
		user.auth = auth;
		user.name = auth.get("name").getAsString();
		user.status = "3";
		return Reply.ok("提交成功，等待审核", Reply.data("userInfo", user));
	}
}

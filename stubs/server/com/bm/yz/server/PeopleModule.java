// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** friend/getList, user/getList: a user's friends and the search for users; person/sendCoinToFriend. */
class PeopleModule {

	/** The user's search fields that user/getList matches: request parameter, then the User field it is compared with. */
	private static final String[][] CONDITIONS = { { "sex", "sex" }, { "provinceId", "provinceId" }, { "cityId", "cityId" },
			{ "schoolId", "schoolId" }, { "collegeId", "collegeId" }, { "startYear", "startYear" }, { "lablesId", "lablesId" } };

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("friend/getList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				Map<String, String> notes = store.friendsOf(request.text("userId"));
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (String id : notes.keySet()) {
					User friend = store.users.get(id);
					if (friend != null && friend.nickname.contains(request.text("nickname"))) {
						JsonObject item = info(store, friend);
						item.addProperty("isfriend", "1");
						item.addProperty("fnote", notes.get(id));
						list.add(item);
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		// by name or nickname and the conditions the user sent; interestId: any of the ids
		server.handle("user/getList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				Map<String, String> notes = store.friendsOf(request.text("userId"));
				String name = request.text("nickname");
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (User user : store.users.values()) {
					boolean match = user.nickname.contains(name) || user.name.contains(name);
					for (String[] condition : CONDITIONS) {
						String wanted = request.text(condition[0]);
						match &= wanted.length() == 0 || wanted.equals(User.class.getField(condition[1]).get(user));
					}
					if (request.text("interestId").length() > 0) {
						List<String> interests = Arrays.asList(user.interestId.split(","));
						boolean shared = false;
						for (String id : request.text("interestId").split(",")) {
							shared |= interests.contains(id);
						}
						match &= shared;
					}
					if (match) {
						JsonObject item = info(store, user);
						item.addProperty("isfriend", notes.containsKey(user.id) ? "1" : "0");
						list.add(item);
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("person/sendCoinToFriend", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				User friend = store.users.get(request.text("friendId"));
				int coin = request.intParam("coin", 0);
				String refused = friend == null ? "用户不存在" : checkGift(user, coin);
				if (refused != null) {
					return Reply.refuse(refused);
				}
				store.changeCoin(user, -coin, "送给" + friend.nickname);
				store.changeCoin(friend, coin, user.nickname + "赠送");
				return Reply.ok("奉献成功", null);
			}
		});
	}

	/** Why the user can't give coin coins away, or null. */
	static String checkGift(User user, int coin) {
		if (user == null) {
			return "用户不存在";
		}
		if (coin <= 0) {
			return "爱佑币要大于0";
		}
		if (coin > user.coin) {
			return "爱佑币不足";
		}
		return null;
	}

	/** The user as the app's UserInfo in lists: no phone; isOnline "0" while logged in, else "1". */
	static JsonObject info(Store store, User user) {
		JsonObject info = YzServer.GSON.toJsonTree(user).getAsJsonObject();
		info.remove("mobile");
		info.addProperty("isOnline", store.online.contains(user.id) ? "0" : "1");
		// nothing in the app signs in to groups, so no sign-ins are counted
		info.addProperty("signCount", "0");
		return info;
	}
}

// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.easemob.chat.ChatStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * group/*: groups as Store.groups keeps them (id, name, head, groupType, scaleId, provinceId, cityId,
 * message, notice, noticeTime, createTime, groupCoin, owner, members) and as the app reads them.
 */
class GroupModule {

	static void install(final YzServer server) {
		final Store store = server.store;

		// operate 1: the user's groups; else groups by name and/or type
		server.handle("group/getList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String userId = request.text("userId");
				String name = request.text("name");
				String type = request.text("groupType");
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject group : newestFirst(store)) {
					boolean match = "1".equals(request.text("operate")) ? isMember(group, userId)
							: str(group, "name").contains(name) && (type.length() == 0 || type.equals(str(group, "groupType")));
					if (match) {
						list.add(info(store, group, userId));
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("group/getDetail", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				JsonObject data = new JsonObject();
				data.add("groupinfo", info(store, group, request.text("userId")));
				return Reply.ok(data);
			}
		});

		// multipart: the head picture and the group's fields; the creator is its owner and first member, in the chat too
		server.handle("group/create", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				if (request.text("groupName").length() == 0) {
					return Reply.refuse("群名称不能为空");
				}
				String head = server.keepUpload(request, "head");
				if (head == null) {
					return Reply.refuse("请上传群头像");
				}
				JsonObject group = new JsonObject();
				group.addProperty("id", store.newId("group"));
				group.addProperty("name", request.text("groupName"));
				group.addProperty("head", head);
				for (String field : new String[] { "groupType", "scaleId", "provinceId", "cityId", "message" }) {
					group.addProperty(field, request.text(field));
				}
				group.addProperty("notice", "");
				group.addProperty("noticeTime", "");
				group.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
				group.addProperty("groupCoin", 0);
				group.addProperty("owner", user.id);
				members(group).add(user.id);
				store.groups.put(str(group, "id"), group);
				ChatStore.createGroup(str(group, "id"), str(group, "name"), request.text("owner"));
				JsonObject data = new JsonObject();
				data.add("groupinfo", info(store, group, user.id));
				return Reply.ok("创建成功", data);
			}
		});

		server.handle("group/hotGroup", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				List<JsonObject> groups = newestFirst(store);
				Collections.sort(groups, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return members(b).size() - members(a).size();
					}
				});
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject group : groups) {
					list.add(info(store, group, request.text("userId")));
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("group/getMembers", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (int i = 0; i < members(group).size(); i++) {
					User user = store.users.get(members(group).get(i).getAsString());
					if (user != null) {
						list.add(PeopleModule.info(store, user));
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("group/editMessage", edit(store, "msg", "message"));
		server.handle("group/editNotice", edit(store, "notice", "notice"));

		// a member leaves (or is taken out); the owner can only dismiss
		server.handle("group/removeMember", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				String userId = request.text("userId");
				if (userId.equals(str(group, "owner"))) {
					return Reply.refuse("群主不能退出群组，只能解散");
				}
				if (!members(group).remove(new JsonPrimitive(userId))) {
					return Reply.refuse("该用户不是群成员");
				}
				return Reply.ok("退出成功", null);
			}
		});

		server.handle("group/delete", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				if (store.groups.remove(request.text("groupId")) == null) {
					return Reply.refuse("群组不存在");
				}
				ChatStore.destroyGroup(request.text("groupId"));
				return Reply.ok("解散成功", null);
			}
		});

		// the owner hands each other member coin coins out of the group's coins
		server.handle("group/sendMoney", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				int coin = request.intParam("coin", 0);
				if (coin <= 0) {
					return Reply.refuse("发放数要大于0");
				}
				List<User> receivers = new ArrayList<User>();
				for (int i = 0; i < members(group).size(); i++) {
					User user = store.users.get(members(group).get(i).getAsString());
					if (user != null && !user.id.equals(str(group, "owner"))) {
						receivers.add(user);
					}
				}
				if (coin * receivers.size() > coin(group)) {
					return Reply.refuse("群爱佑币不足");
				}
				group.addProperty("groupCoin", coin(group) - coin * receivers.size());
				for (User user : receivers) {
					store.changeCoin(user, coin, "群" + str(group, "name") + "福利日");
				}
				JsonObject data = new JsonObject();
				data.add("groupinfo", info(store, group, str(group, "owner")));
				return Reply.ok("发放成功", data);
			}
		});

		server.handle("group/sendCoinToGroup", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				User user = store.users.get(request.text("userId"));
				String refused = PeopleModule.checkGift(user, request.intParam("coin", 0));
				if (refused != null) {
					return Reply.refuse(refused);
				}
				int coin = request.intParam("coin", 0);
				store.changeCoin(user, -coin, "奉献给群" + str(group, "name"));
				group.addProperty("groupCoin", coin(group) + coin);
				JsonObject data = new JsonObject();
				data.add("groupinfo", info(store, group, user.id));
				return Reply.ok("奉献成功", data);
			}
		});
	}

	/** The endpoint setting the group's field to the request's param. */
	private static Handler edit(final Store store, final String param, final String field) {
		return new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				group.addProperty(field, request.text(param));
				if (field.equals("notice")) {
					group.addProperty("noticeTime", String.valueOf(System.currentTimeMillis()));
				}
				JsonObject data = new JsonObject();
				data.add("groupinfo", info(store, group, str(group, "owner")));
				return Reply.ok("修改成功", data);
			}
		};
	}

	static List<JsonObject> newestFirst(Store store) {
		List<JsonObject> list = new ArrayList<JsonObject>(store.groups.values());
		Collections.reverse(list);
		return list;
	}

	static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	static JsonArray members(JsonObject group) {
		if (!group.has("members")) {
			group.add("members", new JsonArray());
		}
		return group.getAsJsonArray("members");
	}

	static int coin(JsonObject group) {
		return group.has("groupCoin") ? group.get("groupCoin").getAsInt() : 0;
	}

	static boolean isMember(JsonObject group, String userId) {
		return members(group).contains(new JsonPrimitive(userId));
	}

	/** The group as the app's CommunicateGroupInfo, seen by the viewer (their friends in it, whether they joined). */
	static JsonObject info(Store store, JsonObject group, String viewer) {
		int friends = 0;
		Map<String, String> notes = store.friendsOf(viewer);
		for (int i = 0; i < members(group).size(); i++) {
			if (notes.containsKey(members(group).get(i).getAsString())) {
				friends++;
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("id", str(group, "id"));
		info.addProperty("name", str(group, "name"));
		info.addProperty("head", str(group, "head"));
		info.addProperty("groupTypeName", ChoiceModule.name(store, "groupTypes", str(group, "groupType")));
		info.addProperty("message", str(group, "message"));
		info.addProperty("notice", str(group, "notice"));
		info.addProperty("noticeTime", str(group, "noticeTime"));
		info.addProperty("createTime", str(group, "createTime"));
		info.addProperty("provinceName", ChoiceModule.name(store, "provinces", str(group, "provinceId")));
		info.addProperty("cityName", ChoiceModule.name(store, "cities", str(group, "cityId")));
		info.addProperty("coin", String.valueOf(coin(group)));
		info.addProperty("nums", String.valueOf(members(group).size()));
		info.addProperty("peopleNumber", String.valueOf(members(group).size()));
		info.addProperty("fnums", String.valueOf(friends));
		info.addProperty("friendNumber", String.valueOf(friends));
		info.addProperty("isjoin", isMember(group, viewer) ? "1" : "0");
		User owner = store.users.get(str(group, "owner"));
		info.addProperty("stuUserId", str(group, "owner"));
		info.addProperty("stuName", owner == null ? "" : owner.name);
		info.addProperty("stuNickname", owner == null ? "" : owner.nickname);
		info.addProperty("stuHead", owner == null ? "" : owner.head);
		info.addProperty("stuWord", owner == null ? "" : owner.word);
		return info;
	}
}

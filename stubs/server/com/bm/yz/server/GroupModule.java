// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * group/*: groups as Store.groups keeps them (id, name, head, groupType, scaleId, provinceId, cityId,
 * message, notice, noticeTime, createTime, coin, owner, members) and as the app reads them.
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
		info.addProperty("coin", group.has("coin") ? str(group, "coin") : "0");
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

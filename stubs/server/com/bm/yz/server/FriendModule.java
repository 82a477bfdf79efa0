// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.Map;

import com.easemob.chat.ChatStore;
import com.google.gson.JsonObject;

/** person/getDetail, friend/*: a user's details as the asker sees them, friends and notes; group/addMember. */
class FriendModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("person/getDetail", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				Map<String, String> notes = store.friendsOf(request.text("currUserId"));
				boolean friend = notes.containsKey(user.id);
				JsonObject info = YzServer.GSON.toJsonTree(user).getAsJsonObject();
				info.remove("mobile");
				info.addProperty("isfriend", friend ? "1" : "0");
				info.addProperty("fnote", friend ? notes.get(user.id) : "");
				JsonObject data = new JsonObject();
				data.add("userInfo", info);
				return Reply.ok(data);
			}
		});

		server.handle("friend/add", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User owner = store.users.get(request.text("owner"));
				User friend = store.users.get(request.text("friend"));
				if (owner == null || friend == null) {
					return Reply.refuse("用户不存在");
				}
				if (owner == friend) {
					return Reply.refuse("不能添加自己为好友");
				}
				if (store.friendsOf(owner.id).containsKey(friend.id)) {
					return Reply.refuse("对方已是您的好友");
				}
				store.friendsOf(owner.id).put(friend.id, "");
				store.friendsOf(friend.id).put(owner.id, "");
				return Reply.ok("添加成功", Reply.data("userInfo", friend));
			}
		});

		server.handle("friend/delete", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String owner = request.text("owner");
				String friend = request.text("friend");
				if (!store.friendsOf(owner).containsKey(friend)) {
					return Reply.refuse("对方不是您的好友");
				}
				store.friendsOf(owner).remove(friend);
				if ("true".equals(request.text("deleteFromFriend"))) {
					store.friendsOf(friend).remove(owner);
				}
				ChatStore.removeContacts("easemob_" + owner, "easemob_" + friend);
				JsonObject data = new JsonObject();
				data.addProperty("friend", friend);
				return Reply.ok("删除成功", data);
			}
		});

		server.handle("friend/updatefnote", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				Map<String, String> notes = store.friendsOf(request.text("currId"));
				String friend = request.text("userId");
				if (!notes.containsKey(friend)) {
					return Reply.refuse("对方不是您的好友");
				}
				notes.put(friend, request.text("fnote"));
				JsonObject data = new JsonObject();
				data.addProperty("fnote", notes.get(friend));
				return Reply.ok("修改成功", data);
			}
		});

		server.handle("group/addMember", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject group = store.groups.get(request.text("groupId"));
				if (group == null) {
					return Reply.refuse("群组不存在");
				}
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				if (GroupModule.isMember(group, user.id)) {
					return Reply.refuse("该用户已是群成员");
				}
				GroupModule.members(group).add(user.id);
				return Reply.ok("添加成功", group);
			}
		});
	}
}

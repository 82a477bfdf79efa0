// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * rank/crank: every user, most tasks of help others finished as the helper first; rank/grank: every
 * group, most group coins first. Equal ones keep the order they were made in.
 */
class RankModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("rank/crank", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				final Map<String, Integer> helped = new HashMap<String, Integer>();
				for (Store.Task task : store.tasks.values()) {
					if (task.status == 2 || task.status == 3) {
						helped.put(task.acceptId, helps(helped, task.acceptId) + 1);
					}
				}
				List<User> users = new ArrayList<User>(store.users.values());
				Collections.sort(users, new Comparator<User>() {
					@Override
					public int compare(User a, User b) {
						return helps(helped, b.id) - helps(helped, a.id);
					}
				});
				Map<String, String> notes = store.friendsOf(request.text("userId"));
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (User user : users) {
					JsonObject item = PeopleModule.info(store, user);
					item.addProperty("isfriend", notes.containsKey(user.id) ? "1" : "0");
					list.add(item);
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("rank/grank", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				List<JsonObject> groups = new ArrayList<JsonObject>(store.groups.values());
				Collections.sort(groups, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return GroupModule.coin(b) - GroupModule.coin(a);
					}
				});
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject group : groups) {
					list.add(GroupModule.info(store, group, request.text("userId")));
				}
				return Reply.ok(Reply.page(list, request));
			}
		});
	}

	private static int helps(Map<String, Integer> helped, String userId) {
		Integer count = helped.get(userId);
		return count == null ? 0 : count;
	}
}

// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * person/index: the news the personal centre marks for a user: act_count, the applications waiting on the user's
 * campaigns; task_count, the user's tasks a helper has accepted, waiting for the user to confirm them done.
 */
class CenterModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("person/index", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String userId = request.text("userId");
				int applies = 0;
				for (JsonObject campaign : store.activities.values()) {
					if (campaign.get("userId").getAsString().equals(userId)) {
						for (JsonElement apply : campaign.getAsJsonArray("applies")) {
							applies += apply.getAsJsonObject().get("status").getAsString().equals("0") ? 1 : 0;
						}
					}
				}
				int accepted = 0;
				for (Store.Task task : store.tasks.values()) {
					accepted += task.userId.equals(userId) && task.status == 1 ? 1 : 0;
				}
				JsonObject count = new JsonObject();
				count.addProperty("act_count", String.valueOf(applies));
				count.addProperty("task_count", String.valueOf(accepted));
				return Reply.ok(Reply.data("count", count));
			}
		});
	}
}

// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/** feedback/*: a user's feedback, kept per user. */
class FeedbackModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("feedback/create", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String userId = request.text("userId");
				String content = request.text("content");
				if (!store.users.containsKey(userId)) {
					return Reply.refuse("用户不存在");
				}
				if (content.length() == 0) {
					return Reply.refuse("反馈内容不能为空");
				}
				Store.Feedback feedback = new Store.Feedback();
				feedback.id = store.newId("feedback");
				feedback.userId = userId;
				feedback.content = content;
				feedback.time = System.currentTimeMillis();
				List<Store.Feedback> list = store.feedback.get(userId);
				if (list == null) {
					list = new ArrayList<Store.Feedback>();
					store.feedback.put(userId, list);
				}
				list.add(feedback);
				JsonObject data = new JsonObject();
				data.addProperty("id", feedback.id);
				return Reply.ok("提交成功", data);
			}
		});
	}
}

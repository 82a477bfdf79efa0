// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** gift/*: the gifts of the data file (pictures beside it in gifts/), their details and exchanging them for coins. */
class GiftModule {

	static void install(final YzServer server) {
		final Store store = server.store;
		for (JsonElement gift : store.data.getAsJsonArray("gifts")) {
			store.putPicture("gifts/" + gift.getAsJsonObject().get("gift_pic").getAsString());
		}

		server.handle("gift/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				List<JsonObject> list = new ArrayList<JsonObject>();
				User user = store.users.get(request.text("userId"));
				for (JsonElement element : store.data.getAsJsonArray("gifts")) {
					JsonObject gift = element.getAsJsonObject();
					JsonObject item = new JsonObject();
					item.add("gift_id", gift.get("gift_id"));
					item.add("gift_name", gift.get("gift_name"));
					item.addProperty("gift_pic", server.fileUrl("gifts/" + gift.get("gift_pic").getAsString()));
					item.add("gift_coin", gift.get("gift_coin"));
					item.addProperty("gift_exchange_nums", exchanged(store, gift.get("gift_id").getAsString()));
					item.addProperty("isExchange", user != null && user.coin >= gift.get("gift_coin").getAsInt() ? "0" : "1");
					list.add(item);
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("gift/detail", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject gift = ChoiceModule.item(store, "gifts", "gift_id", request.text("gift_id"));
				if (gift == null) {
					return Reply.refuse("礼品不存在");
				}
				JsonObject detail = new JsonObject();
				detail.add("gift_desc", gift.get("gift_desc"));
				JsonObject data = new JsonObject();
				data.add("gift_detail", detail);
				// the users who exchanged it, newest first, each once
				List<String> ids = new ArrayList<String>();
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (int i = store.exchanges.size() - 1; i >= 0; i--) {
					Store.Exchange exchange = store.exchanges.get(i);
					User user = store.users.get(exchange.userId);
					if (exchange.giftId.equals(request.text("gift_id")) && user != null && !ids.contains(user.id)) {
						ids.add(user.id);
						list.add(Reply.data("head", user.head));
					}
				}
				data.add("list", YzServer.GSON.toJsonTree(list));
				return Reply.ok(data);
			}
		});

		server.handle("gift/exchange", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("请先登录");
				}
				JsonObject gift = ChoiceModule.item(store, "gifts", "gift_id", request.text("gift_id"));
				if (gift == null) {
					return Reply.refuse("礼品不存在");
				}
				int nums = request.intParam("nums", 1);
				if (nums < 1) {
					return Reply.refuse("兑换数量不正确");
				}
				int cost = gift.get("gift_coin").getAsInt() * nums;
				if (user.coin < cost) {
					return Reply.refuse("爱佑币不足");
				}
				store.changeCoin(user, -cost, "兑换礼品：" + gift.get("gift_name").getAsString() + " ×" + nums);
				Store.Exchange exchange = new Store.Exchange();
				exchange.userId = user.id;
				exchange.giftId = request.text("gift_id");
				exchange.nums = nums;
				exchange.coin = cost;
				exchange.time = System.currentTimeMillis();
				store.exchanges.add(exchange);
				return Reply.ok("兑换成功", null);
			}
		});
	}

	/** How many of the gift all users have exchanged. */
	private static int exchanged(Store store, String giftId) {
		int nums = 0;
		for (Store.Exchange exchange : store.exchanges) {
			if (exchange.giftId.equals(giftId)) {
				nums += exchange.nums;
			}
		}
		return nums;
	}
}

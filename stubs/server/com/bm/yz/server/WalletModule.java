// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** person/coin, coinlist, wallet, bindAlipay: a user's coins, their records and the bound Alipay account. */
class WalletModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("person/coin", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				JsonObject coin = new JsonObject();
				coin.addProperty("coin", String.valueOf(user.coin));
				JsonObject data = new JsonObject();
				data.add("coin", coin);
				return Reply.ok(data);
			}
		});

		server.handle("person/coinlist", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				return Reply.ok(Reply.page(newestFirst(user, null), request));
			}
		});

		server.handle("person/wallet", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				JsonArray records = new JsonArray();
				for (Store.CoinRecord record : newestFirst(user, request.text("type"))) {
					JsonObject item = new JsonObject();
					item.addProperty("content", record.content);
					item.addProperty("status", "1".equals(record.status) ? "交易成功" : "交易失败");
					item.addProperty("result", record.result);
					item.addProperty("createTime", record.createTime);
					records.add(item);
				}
				JsonObject info = new JsonObject();
				info.addProperty("integral", String.valueOf(user.coin));
				info.addProperty("alipay", user.alipay);
				info.addProperty("alipayname", user.alipayname);
				info.add("recordList", records);
				JsonObject data = new JsonObject();
				data.add("userInfo", info);
				return Reply.ok(data);
			}
		});

		server.handle("person/bindAlipay", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("用户不存在");
				}
				if (request.text("alipayname").length() == 0) {
					return Reply.refuse("请输入支付宝姓名");
				}
				if (request.text("alipay").length() == 0) {
					return Reply.refuse("请输入支付宝账号");
				}
				user.alipay = request.text("alipay");
				user.alipayname = request.text("alipayname");
				return Reply.ok("绑定成功", null);
			}
		});
	}

	/** The user's coin records of a type (null: all), newest first. */
	private static List<Store.CoinRecord> newestFirst(User user, String type) {
		List<Store.CoinRecord> list = new ArrayList<Store.CoinRecord>();
		for (int i = user.coinRecords.size() - 1; i >= 0; i--) {
			if (type == null || type.equals(user.coinRecords.get(i).type)) {
				list.add(user.coinRecords.get(i));
			}
		}
		return list;
	}
}

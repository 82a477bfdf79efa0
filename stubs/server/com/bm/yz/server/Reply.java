// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** A reply {"status":"0","msg":"...","data":{...}}; a refused rule has status "1" and data null. */
public class Reply {

	public final String status;
	public final String msg;
	public final JsonElement data;

	public Reply(String status, String msg, JsonElement data) {
		this.status = status;
		this.msg = msg;
		this.data = data == null ? JsonNull.INSTANCE : data;
	}

	public static Reply ok(String msg, JsonElement data) {
		return new Reply("0", msg, data == null ? new JsonObject() : data);
	}

	public static Reply ok(JsonElement data) {
		return ok("操作成功", data);
	}

	public static Reply refuse(String msg) {
		return new Reply("1", msg, null);
	}

	/** data {"key": value} with value turned to JSON by Gson. */
	public static JsonObject data(String key, Object value) {
		JsonObject data = new JsonObject();
		data.add(key, YzServer.GSON.toJsonTree(value));
		return data;
	}

	/**
	 * data {"list":[...], "page":{"currentPage":n,"totalPage":m}} holding the page that the
	 * request's pageNum (from 1) and pageSize ask for; without pageSize everything is one page.
	 */
	public static JsonObject page(List<?> items, Request request) {
		int size = request.intParam("pageSize", 0);
		if (size <= 0) {
			size = Math.max(1, items.size());
		}
		int totalPage = Math.max(1, (items.size() + size - 1) / size);
		int currentPage = Math.max(1, request.intParam("pageNum", 1));
		JsonArray list = new JsonArray();
		for (int i = (currentPage - 1) * size; i < items.size() && i < currentPage * size; i++) {
			list.add(YzServer.GSON.toJsonTree(items.get(i)));
		}
		JsonObject page = new JsonObject();
		page.addProperty("currentPage", currentPage);
		page.addProperty("totalPage", totalPage);
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.add("page", page);
		return data;
	}

	String toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("status", status);
		json.addProperty("msg", msg);
		json.add("data", data);
		return YzServer.GSON.toJson(json);
	}
}

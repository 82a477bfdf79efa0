// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The operator's choices (data.json) that the pickers list: provinces, cities, schools and their
 * colleges, entrance years, interests, labels, group types and group scales.
 */
class ChoiceModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("common/getProvinceList", list(store, "provinces", null));
		server.handle("common/getCityList", list(store, "cities", "provinceId"));
		server.handle("common/getGroupTypeList", list(store, "groupTypes", null));
		server.handle("person/year", list(store, "years", null));
		server.handle("person/interest", list(store, "interests", null));
		server.handle("person/label", list(store, "labels", null));
		server.handle("group/queryGroupscale", list(store, "groupScales", null));

		// level 1: schools by name (searchName) or in a province and city; level 2: the colleges of school pId
		server.handle("person/school", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				if ("2".equals(request.text("level"))) {
					return Reply.ok(Reply.page(items(store, "colleges", "schoolId", request.text("pId")), request));
				}
				String name = request.text("searchName");
				List<JsonObject> schools = new ArrayList<JsonObject>();
				for (JsonObject school : items(store, "schools", "provinceId", request.text("provinceId"))) {
					boolean inCity = request.text("cityId").length() == 0 || request.text("cityId").equals(school.get("cityId").getAsString());
					if (name.length() > 0 ? school.get("name").getAsString().contains(name) : inCity) {
						schools.add(school);
					}
				}
				return Reply.ok(Reply.page(schools, request));
			}
		});
	}

	/** The endpoint listing data[key]; with a field, only the items whose field equals the request's parameter of that name. */
	static Handler list(final Store store, final String key, final String field) {
		return new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				return Reply.ok(Reply.page(items(store, key, field, field == null ? "" : request.text(field)), request));
			}
		};
	}

	/** The items of data[key] whose field equals value ("" or null field: all). */
	static List<JsonObject> items(Store store, String key, String field, String value) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : store.data.getAsJsonArray(key)) {
			if (field == null || value.length() == 0 || value.equals(item.getAsJsonObject().get(field).getAsString())) {
				items.add(item.getAsJsonObject());
			}
		}
		return items;
	}

	/** The first item of data[key] whose field equals value, or null. */
	static JsonObject item(Store store, String key, String field, String value) {
		for (JsonElement item : store.data.getAsJsonArray(key)) {
			if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	/** The "name" of the item of data[key] with this id, or null. */
	static String name(Store store, String key, String id) {
		JsonObject item = id == null || id.length() == 0 ? null : item(store, key, "id", id);
		return item == null ? null : item.get("name").getAsString();
	}
}

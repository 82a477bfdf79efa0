// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import static com.bm.yz.server.GroupModule.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * placard/*: the notices of the data file ("placards"). A notice is for the narrowest place whose
 * id it holds (college, school, city, province; none: everyone); its picture is a file of the
 * placard folder beside the data file, served under files/placard/.
 */
class PlacardModule {

	/** The id keys from the narrowest place to the widest. */
	private static final String[] SCOPES = { "collegeId", "schoolId", "cityId", "provinceId" };

	static void install(final YzServer server) {
		final Store store = server.store;
		for (JsonElement placard : store.data.getAsJsonArray("placards")) {
			String picture = placard.getAsJsonObject().get("picture").getAsString();
			if (!store.files.containsKey("placard/" + picture)) {
				store.putPicture("placard/" + picture);
			}
		}

		// The request's narrowest id key chooses the place; only notices for just that place are listed.
		server.handle("placard/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				String scope = null;
				for (int i = SCOPES.length - 1; i >= 0; i--) {
					if (request.params.containsKey(SCOPES[i])) {
						scope = SCOPES[i];
					}
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement element : store.data.getAsJsonArray("placards")) {
					JsonObject placard = element.getAsJsonObject();
					String own = scopeOf(placard);
					if (own == null ? scope == null : own.equals(scope) && str(placard, own).equals(request.text(scope))) {
						list.add(reply(server, placard));
					}
				}
				Collections.sort(list, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return str(b, "time").compareTo(str(a, "time"));
					}
				});
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("placard/info", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject placard = ChoiceModule.item(store, "placards", "id", request.text("placardId"));
				if (placard == null) {
					return Reply.refuse("公告不存在");
				}
				return Reply.ok(Reply.data("placard", reply(server, placard)));
			}
		});
	}

	/** The key of the narrowest id the notice holds, null for a notice to everyone. */
	private static String scopeOf(JsonObject placard) {
		for (String scope : SCOPES) {
			if (str(placard, scope).length() > 0) {
				return scope;
			}
		}
		return null;
	}

	/** The notice as the app reads it: its picture as a URL of this server. */
	private static JsonObject reply(YzServer server, JsonObject placard) {
		JsonObject reply = new JsonObject();
		reply.addProperty("id", str(placard, "id"));
		reply.addProperty("title", str(placard, "title"));
		reply.addProperty("content", str(placard, "content"));
		reply.addProperty("time", str(placard, "time"));
		reply.addProperty("picture", server.fileUrl("placard/" + str(placard, "picture")));
		return reply;
	}
}

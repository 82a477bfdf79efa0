// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.InputStream;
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
				store.putFile("placard/" + picture, "image/png", picture(picture));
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
					if (own == null ? scope == null : own.equals(scope) && text(placard, own).equals(request.text(scope))) {
						list.add(reply(server, placard));
					}
				}
				Collections.sort(list, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return text(b, "time").compareTo(text(a, "time"));
					}
				});
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("placard/info", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				for (JsonElement element : store.data.getAsJsonArray("placards")) {
					if (text(element.getAsJsonObject(), "id").equals(request.text("placardId"))) {
						return Reply.ok(Reply.data("placard", reply(server, element.getAsJsonObject())));
					}
				}
				return Reply.refuse("公告不存在");
			}
		});
	}

	/** The key of the narrowest id the notice holds, null for a notice to everyone. */
	private static String scopeOf(JsonObject placard) {
		for (String scope : SCOPES) {
			if (text(placard, scope).length() > 0) {
				return scope;
			}
		}
		return null;
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	/** The notice as the app reads it: its picture as a URL of this server. */
	private static JsonObject reply(YzServer server, JsonObject placard) {
		JsonObject reply = new JsonObject();
		reply.addProperty("id", text(placard, "id"));
		reply.addProperty("title", text(placard, "title"));
		reply.addProperty("content", text(placard, "content"));
		reply.addProperty("time", text(placard, "time"));
		reply.addProperty("picture", server.fileUrl("placard/" + text(placard, "picture")));
		return reply;
	}

	private static byte[] picture(String name) {
		InputStream in = PlacardModule.class.getResourceAsStream("placard/" + name);
		if (in == null) {
			throw new IllegalStateException("com/bm/yz/server/placard/" + name + " is not on the class path");
		}
		try {
			return Request.readAll(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}

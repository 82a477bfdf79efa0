// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * activity/xiu/*: the show bars of the data file ("showBars"), their posts (Store.posts, starting with the data
 * file's "showPosts", pictures beside it in xiu/), the banner ("showBanners": post ids), praise and comments.
 */
class ShowBarModule {

	static void install(final YzServer server) {
		final Store store = server.store;
		for (JsonElement element : store.data.getAsJsonArray("showPosts")) {
			JsonObject seed = element.getAsJsonObject();
			JsonObject post = newPost(seed.get("id").getAsString(), seed.get("barId").getAsString(), seed.get("title").getAsString(),
					seed.get("content").getAsString(), "");
			post.addProperty("userName", seed.get("userName").getAsString());
			post.addProperty("userHead", store.putPicture("xiu/" + seed.get("userHead").getAsString()));
			try {
				post.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(seed.get("time").getAsString()).getTime());
			} catch (ParseException e) {
				throw new IllegalStateException(e);
			}
			for (JsonElement picture : seed.getAsJsonArray("pictures")) {
				post.getAsJsonArray("pictures").add(store.putPicture("xiu/" + picture.getAsString()));
			}
			store.posts.put(post.get("id").getAsString(), post);
		}

		server.handle("activity/xiu/banner", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement id : store.data.getAsJsonArray("showBanners")) {
					JsonObject post = store.posts.get(id.getAsString());
					if (post != null) {
						list.add(reply(server, post, request.text("userId")));
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("activity/xiu/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement element : store.data.getAsJsonArray("showBars")) {
					JsonObject bar = element.getAsJsonObject().deepCopy();
					bar.addProperty("count", postsOf(store, bar.get("id").getAsString()).size());
					list.add(bar);
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		// type "0": newest first; "1": most praised first.
		server.handle("activity/xiu/post/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				if (ChoiceModule.item(store, "showBars", "id", request.text("postBarId")) == null) {
					return Reply.refuse("秀吧不存在");
				}
				List<JsonObject> posts = postsOf(store, request.text("postBarId"));
				if (request.text("type").equals("1")) {
					Collections.sort(posts, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject a, JsonObject b) {
							return b.getAsJsonArray("praisers").size() - a.getAsJsonArray("praisers").size();
						}
					});
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject post : posts) {
					list.add(reply(server, post, request.text("userId")));
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("activity/xiu/post/release", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("请先登录");
				}
				if (ChoiceModule.item(store, "showBars", "id", request.text("postBarId")) == null) {
					return Reply.refuse("秀吧不存在");
				}
				if (request.text("title").length() == 0) {
					return Reply.refuse("请输入标题");
				}
				if (request.text("content").length() == 0) {
					return Reply.refuse("请输入内容");
				}
				String id = store.newId("post");
				while (store.posts.containsKey(id)) {
					id = store.newId("post");
				}
				JsonObject post = newPost(id, request.text("postBarId"), request.text("title"), request.text("content"), user.id);
				post.addProperty("createDate", System.currentTimeMillis());
				for (int i = 1; request.uploads.containsKey("pic" + i); i++) {
					post.getAsJsonArray("pictures").add(server.keepUpload(request, "pic" + i).substring(server.fileUrl("").length()));
				}
				store.posts.put(id, post);
				return Reply.ok("发布成功", Reply.data("id", id));
			}
		});

		server.handle("activity/xiu/post/detail", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject post = store.posts.get(request.text("id"));
				if (post == null) {
					return Reply.refuse("帖子不存在");
				}
				JsonObject data = new JsonObject();
				data.add("post", reply(server, post, request.text("userId")));
				return Reply.ok(data);
			}
		});

		server.handle("activity/xiu/post/favorite", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				return praise(store, request, true);
			}
		});

		server.handle("activity/xiu/post/unfavorite", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				return praise(store, request, false);
			}
		});

		// A reply names the user answered (toUserId, "0": none) and the comment answered (commentId).
		server.handle("activity/xiu/post/comment", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User from = store.users.get(request.text("fromUserId"));
				if (from == null) {
					return Reply.refuse("请先登录");
				}
				JsonObject post = store.posts.get(request.text("id"));
				if (post == null) {
					return Reply.refuse("帖子不存在");
				}
				if (request.text("content").length() == 0) {
					return Reply.refuse("请输入内容");
				}
				String to = request.text("toUserId").length() == 0 ? "0" : request.text("toUserId");
				if (!to.equals("0") && store.users.get(to) == null) {
					return Reply.refuse("回复的用户不存在");
				}
				JsonObject comment = new JsonObject();
				comment.addProperty("id", store.newId("postComment"));
				comment.addProperty("fromUserId", from.id);
				comment.addProperty("toUserId", to);
				comment.addProperty("commentId", request.text("commentId"));
				comment.addProperty("content", request.text("content"));
				comment.addProperty("createDate", String.valueOf(System.currentTimeMillis()));
				post.getAsJsonArray("comments").add(comment);
				return Reply.ok("评论成功", null);
			}
		});

		// Newest first.
		server.handle("activity/xiu/post/comment/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject post = store.posts.get(request.text("id"));
				if (post == null) {
					return Reply.refuse("帖子不存在");
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				JsonArray comments = post.getAsJsonArray("comments");
				for (int i = comments.size() - 1; i >= 0; i--) {
					JsonObject comment = comments.get(i).getAsJsonObject().deepCopy();
					User from = store.users.get(comment.get("fromUserId").getAsString());
					User to = store.users.get(comment.get("toUserId").getAsString());
					comment.addProperty("fromUserName", from.nickname);
					comment.addProperty("fromUserHead", from.head);
					comment.addProperty("toUserName", to == null ? "" : to.nickname);
					list.add(comment);
				}
				return Reply.ok(Reply.page(list, request));
			}
		});
	}

	/** One praise per user: praising twice or taking back a praise never given is refused. */
	private static Reply praise(Store store, Request request, boolean give) {
		User user = store.users.get(request.text("userId"));
		if (user == null) {
			return Reply.refuse("请先登录");
		}
		JsonObject post = store.posts.get(request.text("id"));
		if (post == null) {
			return Reply.refuse("帖子不存在");
		}
		JsonArray praisers = post.getAsJsonArray("praisers");
		JsonPrimitive id = new JsonPrimitive(user.id);
		if (give == praisers.contains(id)) {
			return Reply.refuse(give ? "您已经赞过了" : "您还没有赞过");
		}
		if (give) {
			praisers.add(id);
		} else {
			praisers.remove(id);
		}
		return Reply.ok(give ? "点赞成功" : "已取消点赞", null);
	}

	private static JsonObject newPost(String id, String barId, String title, String content, String userId) {
		JsonObject post = new JsonObject();
		post.addProperty("id", id);
		post.addProperty("barId", barId);
		post.addProperty("title", title);
		post.addProperty("content", content);
		post.addProperty("userId", userId);
		post.add("pictures", new JsonArray());
		post.add("praisers", new JsonArray());
		post.add("comments", new JsonArray());
		return post;
	}

	/** The bar's posts, newest first (of two released in the same millisecond, the later). */
	private static List<JsonObject> postsOf(Store store, String barId) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject post : store.posts.values()) {
			if (post.get("barId").getAsString().equals(barId)) {
				posts.add(0, post);
			}
		}
		Collections.sort(posts, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong());
			}
		});
		return posts;
	}

	/**
	 * The post as the app reads it (ShowBarPostBean), seen by the user asking: ispraise "1" if that user praised it;
	 * pictures (and a data file post's author head) are names of stored files.
	 */
	private static JsonObject reply(YzServer server, JsonObject post, String userId) {
		User author = server.store.users.get(post.get("userId").getAsString());
		JsonObject reply = new JsonObject();
		reply.add("id", post.get("id"));
		reply.add("title", post.get("title"));
		reply.add("content", post.get("content"));
		reply.add("userId", post.get("userId"));
		reply.addProperty("userName", author == null ? post.get("userName").getAsString() : author.nickname);
		reply.addProperty("userHead", author == null ? server.fileUrl(post.get("userHead").getAsString()) : author.head);
		reply.addProperty("createDate", post.get("createDate").getAsString());
		reply.addProperty("fcount", post.getAsJsonArray("praisers").size());
		reply.addProperty("ccount", post.getAsJsonArray("comments").size());
		reply.addProperty("ispraise", post.getAsJsonArray("praisers").contains(new JsonPrimitive(userId)) ? "1" : "0");
		JsonArray picList = new JsonArray();
		for (JsonElement url : post.getAsJsonArray("pictures")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("url", server.fileUrl(url.getAsString()));
			picList.add(pic);
		}
		reply.add("picList", picList);
		return reply;
	}
}

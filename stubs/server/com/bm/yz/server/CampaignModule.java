// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import static com.bm.yz.server.GroupModule.str;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * activity/*: campaigns (Store.activities) with their types from the data file ("campaignTypes"), applications
 * ("applies": userId, status 0 waiting, 1 agreed, 2 refused), praise, favourites and comments. The app's flags read
 * "0" for yes (joined, full, praised, favourite) and "1" for no.
 */
class CampaignModule {

	static void install(final YzServer server) {
		final Store store = server.store;

		server.handle("activity/acttype", ChoiceModule.list(store, "campaignTypes", null));

		// Seen by the asking user (userId): one school's, city's or province's campaigns (schoolId, cityId, provinceId) or all; a word in the title or content
		// (searchWord); those a user added, favours or joined; newest first, or most praised first (orderBy "1").
		server.handle("activity/list", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User asker = store.users.get(request.text("userId"));
				String word = request.text("searchWord");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject campaign : store.activities.values()) {
					if (!visible(campaign, asker)
							|| request.text("schoolId").length() > 0 && !request.text("schoolId").equals(str(campaign, "schoolId"))
							|| request.text("cityId").length() > 0 && !request.text("cityId").equals(str(campaign, "cityId"))
							|| request.text("provinceId").length() > 0 && !request.text("provinceId").equals(str(campaign, "provinceId"))
							|| word.length() > 0 && !str(campaign, "title").contains(word) && !str(campaign, "content").contains(word)
							|| request.text("addUserId").length() > 0 && !request.text("addUserId").equals(str(campaign, "userId"))
							|| request.text("favoriteUserId").length() > 0 && !has(campaign, "favorites", request.text("favoriteUserId"))
							|| request.text("applyUserId").length() > 0 && !joined(campaign, request.text("applyUserId"))) {
						continue;
					}
					found.add(0, campaign);
				}
				if (request.text("orderBy").equals("1")) {
					Collections.sort(found, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject a, JsonObject b) {
							return b.getAsJsonArray("praisers").size() - a.getAsJsonArray("praisers").size();
						}
					});
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject campaign : found) {
					list.add(item(store, campaign, request.text("userId")));
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		server.handle("activity/add", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				if (user == null) {
					return Reply.refuse("请先登录");
				}
				if (!user.status.equals("2")) {
					return Reply.refuse("请完成个人资料和认证后再操作");
				}
				// The older screen (CreateCampaignActiviity) sends no title and no permission: its campaigns are open to all.
				if (!request.params.containsKey("permission")) {
					request.params.put("permission", "0");
				}
				String refusal = ChoiceModule.item(store, "campaignTypes", "id", request.text("typeId")) == null ? "请选择活动类型"
						: !request.text("permission").matches("[01]") ? "请选择活动可见性"
						: request.text("location").length() == 0 ? "请选择活动地点"
						: request.intParam("nums", 0) < 1 || request.intParam("nums", 0) > 100 ? "活动参与人数为1到100人"
						: request.text("content").length() == 0 ? "请输入活动内容" : null;
				long start = time(request, "startTime");
				long end = time(request, "endTime");
				if (refusal == null && (start <= 0 || start > end)) {
					refusal = start <= 0 ? "请选择活动时间" : "活动开始时间必须小于结束时间";
				}
				Request.Upload picture = request.uploads.get("picture");
				BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture.bytes));
				if (refusal == null && image == null) {
					refusal = "请添加活动图片";
				}
				if (refusal != null) {
					return Reply.refuse(refusal);
				}
				JsonObject campaign = new JsonObject();
				String id = store.newId("activity");
				campaign.addProperty("id", id);
				for (String name : new String[] { "userId", "title", "content", "location", "lon", "lat", "typeId", "permission" }) {
					campaign.addProperty(name, request.text(name));
				}
				campaign.addProperty("nums", request.intParam("nums", 0));
				campaign.addProperty("startTime", start);
				campaign.addProperty("endTime", end);
				campaign.addProperty("schoolId", user.schoolId);
				campaign.addProperty("cityId", user.cityId);
				campaign.addProperty("provinceId", user.provinceId);
				campaign.addProperty("createTime", System.currentTimeMillis());
				campaign.addProperty("picture", server.keepUpload(request, "picture"));
				campaign.addProperty("pwidth", image.getWidth());
				campaign.addProperty("pheight", image.getHeight());
				campaign.add("applies", new JsonArray());
				campaign.add("praisers", new JsonArray());
				campaign.add("favorites", new JsonArray());
				campaign.add("comments", new JsonArray());
				store.activities.put(id, campaign);
				return Reply.ok("发布成功", Reply.data("id", id));
			}
		});

		server.handle("activity/info", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (campaign == null) {
					return Reply.refuse("活动不存在");
				}
				JsonObject item = item(store, campaign, request.text("userId"));
				JsonObject detail = new JsonObject();
				for (String name : new String[] { "id", "title", "content", "picture", "head", "name", "createTime", "commentCount",
						"favoriteCount", "isFull", "isPraise", "isFavorite" }) {
					detail.add(name, item.get(name));
				}
				for (String name : new String[] { "location", "lat", "lon", "userId" }) {
					detail.add(name, campaign.get(name));
				}
				detail.addProperty("praiseNum", item.get("praiseNum").getAsString());
				detail.addProperty("typeName", ChoiceModule.item(store, "campaignTypes", "id", str(campaign, "typeId")).get("name").getAsString());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				detail.addProperty("activityTime", format.format(new Date(campaign.get("startTime").getAsLong())) + " 至 "
						+ format.format(new Date(campaign.get("endTime").getAsLong())));
				detail.addProperty("userCount", String.valueOf(joiners(campaign)));
				detail.addProperty("isJoin", joined(campaign, request.text("userId")) ? "0" : "1");
				JsonObject data = new JsonObject();
				data.add("activity", detail);
				return Reply.ok(data);
			}
		});

		// An application waits for the creator (activity/applyUser); a refused user may apply again.
		server.handle("activity/apply", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (user == null || campaign == null) {
					return Reply.refuse(user == null ? "请先登录" : "活动不存在");
				}
				String refusal = user.id.equals(str(campaign, "userId")) ? "这是你发起的活动"
						: !user.status.equals("2") ? "请完成个人资料和认证后再操作"
						: joined(campaign, user.id) ? "已参加过了哦~亲"
						: joiners(campaign) >= campaign.get("nums").getAsInt() ? "参与人数已满" : null;
				if (refusal != null) {
					return Reply.refuse(refusal);
				}
				JsonObject apply = application(campaign, user.id);
				if (apply == null) {
					apply = new JsonObject();
					apply.addProperty("userId", user.id);
					campaign.getAsJsonArray("applies").add(apply);
				}
				apply.addProperty("status", "0");
				apply.addProperty("createTime", System.currentTimeMillis());
				return Reply.ok("申请已提交", null);
			}
		});

		server.handle("activity/applyList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (campaign == null) {
					return Reply.refuse("活动不存在");
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement element : campaign.getAsJsonArray("applies")) {
					JsonObject apply = element.getAsJsonObject();
					if (str(apply, "status").equals(request.text("status"))) {
						User user = store.users.get(str(apply, "userId"));
						JsonObject row = apply.deepCopy();
						row.addProperty("createTime", apply.get("createTime").getAsString());
						row.addProperty("name", user.nickname);
						row.addProperty("head", user.head);
						list.add(row);
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		// The creator agrees (status 1) or refuses (2) a waiting application.
		server.handle("activity/applyUser", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (campaign == null) {
					return Reply.refuse("活动不存在");
				}
				JsonObject apply = application(campaign, request.text("userId"));
				if (apply == null || !str(apply, "status").equals("0")) {
					return Reply.refuse(apply == null ? "该用户没有报名" : "该报名已处理过了");
				}
				if (!request.text("status").matches("[12]")) {
					return Reply.refuse("操作不正确");
				}
				apply.addProperty("status", request.text("status"));
				return Reply.ok(request.text("status").equals("1") ? "已同意" : "已拒绝", null);
			}
		});

		mark(server, "activity/praise", "praisers", true, "点赞成功", "您已经赞过了");
		mark(server, "activity/unpraise", "praisers", false, "已取消点赞", "您还没有赞过");
		mark(server, "activity/favorite", "favorites", true, "收藏成功", "您已经收藏过了");
		mark(server, "activity/unfavorite", "favorites", false, "已取消收藏", "您还没有收藏");

		server.handle("activity/replay", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (user == null || campaign == null) {
					return Reply.refuse(user == null ? "请先登录" : "活动不存在");
				}
				if (request.text("content").length() == 0) {
					return Reply.refuse("请输入内容");
				}
				JsonObject comment = new JsonObject();
				comment.addProperty("id", store.newId("activityComment"));
				comment.addProperty("userId", user.id);
				comment.addProperty("content", request.text("content"));
				comment.addProperty("createTime", System.currentTimeMillis());
				comment.addProperty("reUserId", "0");
				campaign.getAsJsonArray("comments").add(comment);
				return Reply.ok("评论成功", null);
			}
		});

		// One reply per comment, by the user sent (userId) or, when none is, by the campaign's creator.
		server.handle("activity/recomment", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (campaign == null) {
					return Reply.refuse("活动不存在");
				}
				JsonObject comment = null;
				for (JsonElement element : campaign.getAsJsonArray("comments")) {
					if (str(element.getAsJsonObject(), "id").equals(request.text("commentId"))) {
						comment = element.getAsJsonObject();
					}
				}
				User user = store.users.get(request.params.containsKey("userId") ? request.text("userId") : str(campaign, "userId"));
				String refusal = user == null ? "请先登录"
						: comment == null ? "评论不存在"
						: !str(comment, "reUserId").equals("0") ? "一条评论只能被回复一次！"
						: user.id.equals(str(comment, "userId")) ? "不能回复自己！"
						: request.text("recomment").length() == 0 ? "请输入回复内容" : null;
				if (refusal != null) {
					return Reply.refuse(refusal);
				}
				comment.addProperty("reUserId", user.id);
				comment.addProperty("feedback", request.text("recomment"));
				comment.addProperty("reTime", System.currentTimeMillis());
				return Reply.ok("回复成功", null);
			}
		});

		// Newest first.
		server.handle("activity/replayList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (campaign == null) {
					return Reply.refuse("活动不存在");
				}
				List<JsonObject> list = new ArrayList<JsonObject>();
				JsonArray comments = campaign.getAsJsonArray("comments");
				for (int i = comments.size() - 1; i >= 0; i--) {
					JsonObject comment = comments.get(i).getAsJsonObject();
					JsonObject row = new JsonObject();
					row.add("id", comment.get("id"));
					row.add("content", comment.get("content"));
					row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(comment.get("createTime").getAsLong())));
					putUser(row, "userId", "name", "head", store.users.get(str(comment, "userId")));
					putUser(row, "reUserId", "reUserName", "reUserHead", store.users.get(str(comment, "reUserId")));
					row.addProperty("reTime", comment.has("reTime") ? comment.get("reTime").getAsString() : "");
					row.addProperty("feedback", comment.has("feedback") ? str(comment, "feedback") : "");
					list.add(row);
				}
				return Reply.ok(Reply.page(list, request));
			}
		});
	}

	/** An endpoint adding the user to (give) or taking them from the campaign's list of such users: once each. */
	private static void mark(YzServer server, String path, final String list, final boolean give, final String done, final String again) {
		final Store store = server.store;
		server.handle(path, new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("userId"));
				JsonObject campaign = store.activities.get(request.text("activityId"));
				if (user == null || campaign == null) {
					return Reply.refuse(user == null ? "请先登录" : "活动不存在");
				}
				JsonArray users = campaign.getAsJsonArray(list);
				JsonPrimitive id = new JsonPrimitive(user.id);
				if (give == users.contains(id)) {
					return Reply.refuse(again);
				}
				if (give) {
					users.add(id);
				} else {
					users.remove(id);
				}
				return Reply.ok(done, null);
			}
		});
	}

	/** The campaign as a list item (CampaignBean) seen by the user. */
	private static JsonObject item(Store store, JsonObject campaign, String userId) {
		User creator = store.users.get(str(campaign, "userId"));
		JsonObject item = new JsonObject();
		for (String name : new String[] { "id", "title", "content", "picture" }) {
			item.add(name, campaign.get(name));
		}
		item.addProperty("pwidth", campaign.get("pwidth").getAsString());
		item.addProperty("pheight", campaign.get("pheight").getAsString());
		item.addProperty("createId", creator.id);
		item.addProperty("name", creator.nickname);
		item.addProperty("head", creator.head);
		item.addProperty("createTime", campaign.get("createTime").getAsString());
		item.addProperty("praiseNum", campaign.getAsJsonArray("praisers").size());
		item.addProperty("isPraise", has(campaign, "praisers", userId) ? "0" : "1");
		item.addProperty("favoriteCount", String.valueOf(campaign.getAsJsonArray("favorites").size()));
		item.addProperty("isFavorite", has(campaign, "favorites", userId) ? "0" : "1");
		item.addProperty("commentCount", String.valueOf(campaign.getAsJsonArray("comments").size()));
		item.addProperty("isFull", joiners(campaign) >= campaign.get("nums").getAsInt() ? "0" : "1");
		boolean waiting = false;
		for (JsonElement apply : campaign.getAsJsonArray("applies")) {
			waiting |= str(apply.getAsJsonObject(), "status").equals("0");
		}
		item.addProperty("isnew", waiting ? "1" : "0");
		return item;
	}

	/** Open to all (permission "0"), or only to its creator and users of its school. */
	private static boolean visible(JsonObject campaign, User user) {
		return str(campaign, "permission").equals("0") || user != null
				&& (user.id.equals(str(campaign, "userId")) || user.schoolId.length() > 0 && user.schoolId.equals(str(campaign, "schoolId")));
	}

	private static JsonObject application(JsonObject campaign, String userId) {
		for (JsonElement apply : campaign.getAsJsonArray("applies")) {
			if (str(apply.getAsJsonObject(), "userId").equals(userId)) {
				return apply.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the user's application waits or was agreed. */
	private static boolean joined(JsonObject campaign, String userId) {
		JsonObject apply = application(campaign, userId);
		return apply != null && !str(apply, "status").equals("2");
	}

	private static int joiners(JsonObject campaign) {
		int count = 0;
		for (JsonElement apply : campaign.getAsJsonArray("applies")) {
			count += str(apply.getAsJsonObject(), "status").equals("2") ? 0 : 1;
		}
		return count;
	}

	private static boolean has(JsonObject campaign, String list, String userId) {
		return campaign.getAsJsonArray(list).contains(new JsonPrimitive(userId));
	}

	/** A time in milliseconds, 0 when none was sent. */
	private static long time(Request request, String name) {
		try {
			return Long.parseLong(request.text(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void putUser(JsonObject row, String id, String name, String head, User user) {
		row.addProperty(id, user == null ? "0" : user.id);
		row.addProperty(name, user == null ? "" : user.nickname);
		row.addProperty(head, user == null ? "" : user.head);
	}
}

// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * task/*: publishing tasks of help others (one open task a user), the lists, the tasks near a position,
 * details, and moving a task on: accept, finish (the reward goes to the helper), evaluate, cancel. A task
 * still waiting past its end time expires; its reward goes back to the publisher, as when cancelled.
 */
class TaskModule {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void install(final YzServer server) {
		final Store store = server.store;

		Handler release = new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				User user = store.users.get(request.text("release_user_id"));
				if (user == null) {
					return Reply.refuse("请先登录");
				}
				if (!"2".equals(user.status)) {
					return Reply.refuse("请完成个人资料和认证后再操作");
				}
				if (openTask(store, user.id) != null) {
					return Reply.refuse("您有未完成的任务，暂不能发布新任务");
				}
				int type = request.intParam("task_type", 0);
				int coin = request.intParam("task_coin", 0);
				if (request.text("task_title").length() == 0) {
					return Reply.refuse("请输入任务标题");
				}
				if (type < 1 || type > store.strings("taskTypes").size()) {
					return Reply.refuse("请选择任务类型");
				}
				if (!request.text("task_sex").matches("[012]")) {
					return Reply.refuse("请选择任务性别要求");
				}
				if (coin <= 0) {
					return Reply.refuse("请输入任务价值");
				}
				if (request.text("task_desc").length() == 0) {
					return Reply.refuse("请输入任务描述");
				}
				long end = System.currentTimeMillis() + store.data.get("taskValidDays").getAsInt() * 86400000L;
				if (request.text("task_end_time").length() > 0) {
					try {
						end = new SimpleDateFormat(TIME).parse(request.text("task_end_time")).getTime();
					} catch (Exception e) {
						end = 0;
					}
					if (end <= System.currentTimeMillis()) {
						return Reply.refuse("任务结束时间不正确");
					}
				}
				if (user.coin < coin) {
					return Reply.refuse("爱佑币不足");
				}
				Store.Task task = new Store.Task();
				task.id = store.newId("task");
				task.userId = user.id;
				task.title = request.text("task_title");
				task.desc = request.text("task_desc");
				task.type = type;
				task.sex = request.text("task_sex");
				task.coin = coin;
				task.address = request.text("task_address");
				task.lat = request.text("task_lat");
				task.lon = request.text("task_lon");
				task.end = end;
				task.endTime = new SimpleDateFormat(TIME).format(end);
				for (int i = 1; request.uploads.containsKey("task_pic" + i); i++) {
					task.pics.add(server.keepUpload(request, "task_pic" + i));
				}
				store.changeCoin(user, -coin, "发布任务：" + task.title);
				store.tasks.put(task.id, task);
				return Reply.ok("发布成功", Reply.data("task_detail", detail(store, task, request)));
			}
		};
		server.handle("task/release", release);
		server.handle("task/releaseV3", release);

		server.handle("task/isOneReleaseTask", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				Store.Task task = openTask(store, request.text("userId"));
				JsonObject oneTask = new JsonObject();
				oneTask.addProperty("task_id", task == null ? "" : task.id);
				oneTask.addProperty("task_status", task == null ? 0 : task.status);
				JsonObject data = new JsonObject();
				data.add("oneTask", oneTask);
				return Reply.ok(data);
			}
		});

		// A user's published tasks (userId), the tasks a user accepted (accept_id; accept_type 1 accepted,
		// 2 done), else the tasks waiting for a helper; of a type, with a keyword; newest first.
		server.handle("task/listV3", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (Store.Task task : newestFirst(store)) {
					boolean listed;
					if (request.params.containsKey("userId")) {
						listed = task.userId.equals(request.text("userId"));
					} else if (request.params.containsKey("accept_id")) {
						String type = request.text("accept_type");
						listed = request.text("accept_id").equals(task.acceptId)
								&& (type.equals("1") ? task.status == 1 : type.equals("2") ? task.status == 2 || task.status == 3 : true);
					} else {
						listed = task.status == 0;
					}
					String keyword = request.text("keyword");
					if (listed && (request.text("task_type").length() == 0 || request.intParam("task_type", 0) == task.type)
							&& (task.title.contains(keyword) || task.desc.contains(keyword))) {
						list.add(detail(store, task, request));
					}
				}
				return Reply.ok(Reply.page(list, request));
			}
		});

		// The tasks waiting for a helper, nearest first (those without a known distance last).
		server.handle("task/index", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				return Reply.ok(Reply.page(nearestFirst(store, request, Double.MAX_VALUE), request));
			}
		});

		server.handle("task/near", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				return Reply.ok(Reply.page(nearestFirst(store, request, store.data.get("taskNearMeters").getAsDouble()), request));
			}
		});

		server.handle("task/detailV3", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				Store.Task task = store.tasks.get(request.text("task_id"));
				if (task == null) {
					return Reply.refuse("任务不存在");
				}
				return Reply.ok(Reply.data("task_detail", detail(store, task, request)));
			}
		});

		Handler accept = new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				User user = store.users.get(request.text("userId"));
				Store.Task task = store.tasks.get(request.text("task_id"));
				if (user == null) {
					return Reply.refuse("请先登录");
				}
				if (task == null) {
					return Reply.refuse("任务不存在");
				}
				if (!"2".equals(user.status)) {
					return Reply.refuse("未认证用户不可接任务");
				}
				if (task.userId.equals(user.id)) {
					return Reply.refuse("不能接受自己发布的任务");
				}
				if (task.status == 4 || task.status == 5) {
					return Reply.refuse("任务已失效");
				}
				if (task.status != 0) {
					return Reply.refuse("任务已被人接受");
				}
				task.status = 1;
				task.acceptId = user.id;
				return Reply.ok("接受成功", null);
			}
		};
		server.handle("task/accept", accept);
		server.handle("task/acceptV3", accept);

		server.handle("task/finishV3", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				Store.Task task = store.tasks.get(request.text("task_id"));
				if (task == null) {
					return Reply.refuse("任务不存在");
				}
				if (task.status != 1) {
					return Reply.refuse("该任务不能确认完成");
				}
				task.status = 2;
				store.changeCoin(store.users.get(task.acceptId), task.coin, "完成任务奖励：" + task.title);
				return Reply.ok("任务已完成", null);
			}
		});

		server.handle("task/evaluationV3", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				Store.Task task = store.tasks.get(request.text("task_id"));
				int score = request.intParam("score", -1);
				if (task == null) {
					return Reply.refuse("任务不存在");
				}
				if (task.status != 2) {
					return Reply.refuse("该任务不能评价");
				}
				if (score < 0) {
					return Reply.refuse("请选择评分");
				}
				task.status = 3;
				task.score = score;
				return Reply.ok("评价成功", null);
			}
		});

		// type 0: the publisher withdraws the task (waiting or accepted); 1: the helper gives it up.
		server.handle("task/cancelV3", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				expire(store);
				Store.Task task = store.tasks.get(request.text("task_id"));
				String userId = request.text("userId");
				if (task == null) {
					return Reply.refuse("任务不存在");
				}
				boolean helper = "1".equals(request.text("type"));
				if (!(helper ? userId.equals(task.acceptId) && task.status == 1 : task.userId.equals(userId) && task.status <= 1)) {
					return Reply.refuse("该任务不能撤销");
				}
				task.status = 5;
				store.changeCoin(store.users.get(task.userId), task.coin, "撤销任务退回：" + task.title);
				return Reply.ok("撤销成功", null);
			}
		});
	}

	/** The user's task that is waiting or accepted, or null. */
	private static Store.Task openTask(Store store, String userId) {
		for (Store.Task task : store.tasks.values()) {
			if (task.userId.equals(userId) && task.status <= 1) {
				return task;
			}
		}
		return null;
	}

	private static void expire(Store store) {
		for (Store.Task task : store.tasks.values()) {
			if (task.status == 0 && task.end <= System.currentTimeMillis()) {
				task.status = 4;
				store.changeCoin(store.users.get(task.userId), task.coin, "任务过期退回：" + task.title);
			}
		}
	}

	private static List<Store.Task> newestFirst(Store store) {
		List<Store.Task> tasks = new ArrayList<Store.Task>(store.tasks.values());
		Collections.reverse(tasks);
		return tasks;
	}

	/** The waiting tasks within the distance (metres) of the request's position, nearest first. */
	private static List<JsonObject> nearestFirst(Store store, final Request request, double within) {
		List<Store.Task> tasks = new ArrayList<Store.Task>();
		for (Store.Task task : newestFirst(store)) {
			if (task.status == 0 && metres(task, request) <= within) {
				tasks.add(task);
			}
		}
		Collections.sort(tasks, new Comparator<Store.Task>() {
			@Override
			public int compare(Store.Task a, Store.Task b) {
				return Double.compare(metres(a, request), metres(b, request));
			}
		});
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.Task task : tasks) {
			list.add(detail(store, task, request));
		}
		return list;
	}

	/** Metres from the request's task_lat/task_lon to the task; MAX_VALUE when either is unknown ("-1", 0/0, none). */
	private static double metres(Store.Task task, Request request) {
		double[] from = point(request.text("task_lat"), request.text("task_lon"));
		double[] to = point(task.lat, task.lon);
		if (from == null || to == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static double[] point(String lat, String lon) {
		try {
			double[] point = { Double.parseDouble(lat), Double.parseDouble(lon) };
			return point[0] == -1 && point[1] == -1 || point[0] == 0 && point[1] == 0 ? null : point;
		} catch (Exception e) {
			return null;
		}
	}

	/** The task as the app's TaskBean, seen by the request's user from the request's position; rep_list only when it has pictures. */
	private static JsonObject detail(Store store, Store.Task task, Request request) {
		User publisher = store.users.get(task.userId);
		User helper = task.acceptId == null ? null : store.users.get(task.acceptId);
		String viewer = request.text("userId").length() > 0 ? request.text("userId") : request.text("release_user_id");
		String other = task.userId.equals(viewer) ? task.acceptId : task.userId;
		JsonObject json = new JsonObject();
		json.addProperty("task_id", task.id);
		json.addProperty("task_title", task.title);
		json.addProperty("task_desc", task.desc);
		json.addProperty("task_type_id", task.type);
		json.addProperty("task_sex", task.sex);
		json.addProperty("task_coin", String.valueOf(task.coin));
		json.addProperty("task_address", task.address);
		json.addProperty("task_lat", task.lat);
		json.addProperty("task_lon", task.lon);
		json.addProperty("task_end_time", task.endTime);
		json.addProperty("task_pic", task.pics.isEmpty() ? "" : task.pics.get(0));
		JsonArray pics = new JsonArray();
		for (String url : task.pics) {
			JsonObject pic = new JsonObject();
			pic.addProperty("url", url);
			pics.add(pic);
		}
		if (pics.size() > 0) {
			json.add("rep_list", pics);
		}
		double metres = metres(task, request);
		json.addProperty("distance", metres == Double.MAX_VALUE ? "-1"
				: metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000));
		json.addProperty("status", task.status);
		json.addProperty("accept_status", task.status == 0 ? "0" : "1");
		json.addProperty("accept_id", helper == null ? "0" : helper.id);
		json.addProperty("accept_name", helper == null ? "" : helper.nickname);
		json.addProperty("accept_avater", helper == null ? "" : helper.head);
		json.addProperty("accept_mobile", helper == null ? "" : helper.mobile);
		json.addProperty("release_user_id", publisher.id);
		json.addProperty("release_user_name", publisher.nickname);
		json.addProperty("release_user_avater", publisher.head);
		json.addProperty("release_user_mobile", publisher.mobile);
		json.addProperty("is_friend", other != null && store.friendsOf(viewer).containsKey(other) ? "1" : "0");
		return json;
	}
}

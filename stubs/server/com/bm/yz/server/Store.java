// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The server's data, in memory; the operator data comes from data.json beside this class. */
public class Store {

	/** One stored file, served under /yuanzhu/files/<name>. */
	public static class StoredFile {
		public final String contentType;
		public final byte[] bytes;

		StoredFile(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public static class Feedback {
		public String id;
		public String userId;
		public String content;
		public long time;
	}

	/**
	 * A change of a user's coins: type "0" an Alipay transaction (status "1" done, "0" failed), "1" coins earned or
	 * spent in the app; result the signed amount ("+10", "-100").
	 */
	public static class CoinRecord {
		public String content;
		public String type;
		public String status;
		public String result;
		public long createTime;
	}

	/** A gift exchanged: for whom, how many, the coins it took. */
	public static class Exchange {
		public String userId;
		public String giftId;
		public int nums;
		public int coin;
		public long time;
	}

	/**
	 * A task of help others: status 0 waiting for a helper, 1 accepted, 2 done, 3 evaluated, 4 expired, 5 cancelled;
	 * its reward (coin) is taken from the publisher when published and goes to the helper when done.
	 */
	public static class Task {
		public String id;
		public String userId;
		public String title;
		public String desc;
		public int type;
		public String sex;
		public int coin;
		public String address;
		public String lat;
		public String lon;
		public String endTime;
		public long end;
		public List<String> pics = new ArrayList<String>();
		public int status;
		/** the helper, null while none */
		public String acceptId;
		/** the publisher's evaluation, -1 while none */
		public int score = -1;
	}

	/** Operator data (data.json). */
	public final JsonObject data;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Set<String> online = new HashSet<String>();
	/** The last SMS code made for each phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<String, List<Feedback>> feedback = new HashMap<String, List<Feedback>>();
	/** user id -> the user's friends' ids -> the user's note on each */
	public final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>();
	/** Activities and groups by id; the issues that bring them in fill these. A group's member ids are in its "members" array. */
	public final Map<String, JsonObject> activities = new LinkedHashMap<String, JsonObject>();
	public final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
	/** Show bar posts by id; a post's praising user ids are its "praisers" array, its comments its "comments" array. */
	public final Map<String, JsonObject> posts = new LinkedHashMap<String, JsonObject>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	public final List<Exchange> exchanges = new ArrayList<Exchange>();
	public final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

	public Store() {
		InputStream in = Store.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IllegalStateException("com/bm/yz/server/data.json is not on the class path");
		}
		try {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** A new numeric id ("1", "2", ...) for records of a kind ("user", "group", ...). */
	public String newId(String kind) {
		Integer last = lastIds.get(kind);
		int id = last == null ? 1 : last + 1;
		lastIds.put(kind, id);
		return String.valueOf(id);
	}

	public User userByMobile(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	/** The user's friends with the user's notes on them. */
	public Map<String, String> friendsOf(String userId) {
		Map<String, String> notes = friends.get(userId);
		if (notes == null) {
			notes = new HashMap<String, String>();
			friends.put(userId, notes);
		}
		return notes;
	}

	public List<String> strings(String key) {
		List<String> list = new ArrayList<String>();
		if (data.has(key)) {
			for (int i = 0; i < data.getAsJsonArray(key).size(); i++) {
				list.add(data.getAsJsonArray(key).get(i).getAsString());
			}
		}
		return list;
	}

	/** Adds amount (negative: takes it) to the user's coins and records the change, done, with its reason. */
	public void changeCoin(User user, int amount, String content) {
		user.coin += amount;
		CoinRecord record = new CoinRecord();
		record.content = content;
		record.type = "1";
		record.status = "1";
		record.result = (amount >= 0 ? "+" : "") + amount;
		record.createTime = System.currentTimeMillis();
		user.coinRecords.add(record);
	}

	public void putFile(String name, String contentType, byte[] bytes) {
		files.put(name, new StoredFile(contentType, bytes));
	}

	/** Stores the PNG picture at this path (folder/name) beside the data file under that name; the name. */
	String putPicture(String name) {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			throw new IllegalStateException("com/bm/yz/server/" + name + " is not on the class path");
		}
		try {
			putFile(name, "image/png", Request.readAll(in));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return name;
	}
}

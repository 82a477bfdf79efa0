/*
 * Remembers each user's nickname and avatar address in two maps keyed by user id, through one
 * lazily created shared instance. Every access is synchronized, so callers on different threads
 * see each other's updates. Looking up an id that was never added returns null, and adding the
 * same id again replaces the old value.
 */
package com.bm.yz.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 已查询过的用户昵称和头像，按用户id缓存在内存中
 */
public class InfoCache {

	private static InfoCache instance;
	private Map<String, String> names = new HashMap<String, String>();
	private Map<String, String> heads = new HashMap<String, String>();

	public static synchronized InfoCache getInstance() {
		if (instance == null) {
			instance = new InfoCache();
		}
		return instance;
	}

	public synchronized String getNameByPath(String userId) {
		return names.get(userId);
	}

	public synchronized String getHeadByPath(String userId) {
		return heads.get(userId);
	}

	public synchronized void addNameToCache(String userId, String name) {
		names.put(userId, name);
	}

	public synchronized void addHeadToCache(String userId, String head) {
		heads.put(userId, head);
	}
}

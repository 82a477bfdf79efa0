/*
 * Wraps a cache directory, creating it and any missing parent folders when an instance is built.
 */
package com.bm.yz.cache;

import java.io.File;

/**
 * 接口数据的本地缓存目录
 */
public class DataCache {

	private final File cacheDir;

	private DataCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	/**
	 * Builds a new instance on each call; no instance is shared.
	 */
	public static DataCache get(File cacheDir) {
		return new DataCache(cacheDir);
	}
}

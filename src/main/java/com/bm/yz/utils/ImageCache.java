/*
 * Keeps loaded network bitmaps in memory, keyed by their address, in an LRU cache sized to an
 * eighth of the maximum heap and measured in bitmap bytes. The add methods only start an
 * asynchronous load through Universal Image Loader. The bitmap, plain or made round, enters the
 * cache only when loading completes, so getBitmapByPath returns null until then and after
 * eviction.
 */
package com.bm.yz.utils;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 已加载的网络图片，按地址缓存在内存中
 */
public class ImageCache {

	private static ImageCache instance;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height, so the limit counts bytes: a 100×100 ARGB_8888 bitmap weighs
			// 400 × 100 = 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap getBitmapByPath(String path) {
		if (path == null) {
			return null;
		}
		return cache.get(path);
	}

	/** 加载完成后缓存原图 */
	public void addBitmapToCache(String path) {
		load(path, false);
	}

	/** 加载完成后缓存圆形头像 */
	public void addHeadBitmapToCache(String path) {
		load(path, true);
	}

	private void load(final String path, final boolean round) {
		if (path == null || path.length() == 0) {
			return;
		}
		ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					cache.put(path, round ? PicYaSuo.toRoundBitmap(loadedImage) : loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}

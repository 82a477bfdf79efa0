/*
 * Supplies Universal Image Loader display options that cache in memory and on disk and use one
 * placeholder for the loading, empty and failed states. Also decodes a local image at reduced size
 * and writes a bitmap as a JPEG into the app's files directory.
 */
package com.bm.yz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bm.yz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网络图片的显示方式
 */
public class ImageUtils {

	/** 默认图片 */
	public static DisplayImageOptions getDelOptions() {
		return builder(R.mipmap.default_image).build();
	}

	/** 圆形图片 */
	public static DisplayImageOptions getRudOptions() {
		return builder(R.mipmap.default_avatar).displayer(new CircleBitmapDisplayer()).build();
	}

	/** 圆角图片 */
	public static DisplayImageOptions getRocOptions() {
		// 10 is the corner radius given to the displayer.
		return builder(R.mipmap.default_avatar).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
	}

	/** 读取图片文件，缩小到长边不超过 800 像素 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until the longer side fits within 800: for a 3000×2000 photo,
		// 3000/2 = 1500 is still too big and 3000/4 = 750 fits, so it decodes at sample 4, about
		// 750×500.
		while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把图片存成应用目录下的 name.jpg，返回文件路径；存不了时抛出 IllegalStateException */
	public static String saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = new File(context.getFilesDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 80; the stream is closed even if compress throws, and an IO error
				// becomes an unchecked exception.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file.getAbsolutePath();
	}
}

package com.bm.yz.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bm.yz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网络图片的显示方式；图片存成文件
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
		return builder(R.mipmap.default_avatar).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
	}

	/** 把图片存成缓存目录里的 name.jpg，返回其路径；失败时为 null */
	public static String saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = new File(context.getCacheDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}

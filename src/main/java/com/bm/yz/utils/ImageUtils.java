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
		return builder(R.mipmap.default_avatar).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/** 读入本地图片，边长缩小到不小于 480 像素为止 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= 480 && options.outHeight / (scale * 2) >= 480) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/** 把图片压缩为 JPEG 存入缓存目录的 name.jpg，返回其路径；失败返回 null */
	public static String saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = new File(context.getCacheDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}

	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
	}
}

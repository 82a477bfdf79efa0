package com.bm.yz.utils;

import com.bm.yz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true);
	}
}

/*
 * Bitmap helpers: toRoundBitmap cuts a centred square from the source and masks it with an
 * anti-aliased circle into a new ARGB_8888 bitmap, leaving the source untouched, and getimage
 * hands the path straight to ImageUtils.
 */
package com.bm.yz.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片处理
 */
public class PicYaSuo {

	/** 裁成圆形图片，直径取宽高中较小者 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle just drawn is opaque, so the circle
		// must be painted before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: a 300×200 source gives size 200, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 读入本地图片，按 ImageUtils.getimage 缩小 */
	public static Bitmap getimage(String srcPath) {
		return ImageUtils.getimage(srcPath);
	}
}

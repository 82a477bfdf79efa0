// Stand-in for the AMap map SDK, written for this app: marker pictures from a bitmap, or a round pin drawn in a hue.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapDescriptorFactory {

	private static final int PIN_SIZE = 40;

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		Bitmap pin = Bitmap.createBitmap(PIN_SIZE, PIN_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pin);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
		canvas.drawCircle(PIN_SIZE / 2f, PIN_SIZE / 2f, PIN_SIZE / 2f - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(PIN_SIZE / 2f, PIN_SIZE / 2f, PIN_SIZE / 2f - 2, paint);
		return new BitmapDescriptor(pin);
	}
}

// Stand-in for the AMap map SDK, written for this app: the picture of a marker.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

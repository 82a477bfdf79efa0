// Stand-in for the AMap map SDK, written for this app: where the map's camera is to look, and how near.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

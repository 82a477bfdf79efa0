// Stand-in for the AMap search SDK, written for this app: a point to find the address of, and how far (in metres)
// the address may lie from it. The coordinates are taken as the map's own, whatever latLonType says.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}

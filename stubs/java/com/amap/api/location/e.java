// Stand-in for the AMap location SDK, written for this app: GpsLocationHelper's periodic GPS listener, which keeps
// the GPS state (a) up to date: the time of the last GPS fix, GPS on or off.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

class e implements LocationListener {

	private final GpsLocationHelper helper;

	e(GpsLocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		helper.stateHolder.i = SystemClock.elapsedRealtime();
		helper.stateHolder.b(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		helper.stateHolder.b(false);
	}
}

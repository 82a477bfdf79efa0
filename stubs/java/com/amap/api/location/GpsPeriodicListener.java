// Stand-in for the AMap location SDK, written for this app: GpsLocationHelper's periodic GPS listener, which keeps
// the GPS state (GpsState) up to date: the time of the last GPS fix, GPS on or off.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

class GpsPeriodicListener implements LocationListener {

	private final GpsLocationHelper helper;

	GpsPeriodicListener(GpsLocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		helper.stateHolder.lastGpsFix = SystemClock.elapsedRealtime();
		helper.stateHolder.setGpsOn(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		helper.stateHolder.setGpsOn(false);
	}
}

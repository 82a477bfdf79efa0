// Stand-in for the AMap location SDK, written for this app: GpsLocationHelper's GPS status listener; hands each
// event (with the satellites, for status updates) to the helper.
package com.amap.api.location;

import android.location.GpsStatus;

class GpsStatusForwarder implements GpsStatus.Listener {

	private final GpsLocationHelper helper;

	GpsStatusForwarder(GpsLocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus status = null;
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
			status = helper.locationManager.getGpsStatus(null);
		GpsLocationHelper.dispatchGpsStatus(helper, event, status);
	}
}

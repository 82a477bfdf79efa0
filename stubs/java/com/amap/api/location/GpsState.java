// Stand-in for the AMap location SDK, written for this app: the GPS state GpsLocationHelper keeps, and the handler
// that hands fixes (message 100) to LocationManagerProxy's listeners on the main thread. While GPS has a recent fix
// the coarser network fixes are left out.
package com.amap.api.location;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

class GpsState {

	/** GPS fixes are recent for two periods of GpsLocationHelper's 5 s listener */
	private static final long GPS_FRESH = 10000L;

	/** elapsedRealtime when GPS last had a fix */
	long lastGpsFix;
	private boolean gpsOn;

	void setGpsOn(boolean on) {
		gpsOn = on;
	}

	class FixHandler extends Handler {

		private final LocationManagerProxy proxy;

		FixHandler(LocationManagerProxy proxy) {
			super(Looper.getMainLooper());
			this.proxy = proxy;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 100)
				return;
			AMapLocation location = (AMapLocation) msg.obj;
			if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) && gpsOn
					&& SystemClock.elapsedRealtime() - lastGpsFix < GPS_FRESH)
				return;
			proxy.deliver(location);
		}
	}
}

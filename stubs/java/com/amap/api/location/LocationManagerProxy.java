// Stand-in for the AMap location SDK, written for this app: positions from Android's LocationManager, the network
// provider for "lbs" and GPS (through GpsLocationHelper) when enabled; a negative minTime asks for one fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final GpsState state = new GpsState();
	private final GpsLocationHelper gps;
	private final LocationForwarder network;
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final List<AMapLocationListener> once = new ArrayList<AMapLocationListener>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		gps = new GpsLocationHelper(app, locationManager, state.new FixHandler(this), state);
		network = new LocationForwarder(gps);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		listeners.remove(listener);
		once.remove(listener);
		listeners.add(listener);
		if (minTime < 0)
			once.add(listener);
		stop();
		long interval = Math.max(minTime, 0L);
		boolean useNetwork = !LocationManager.GPS_PROVIDER.equals(provider);
		boolean useGps = gpsEnabled || !useNetwork;
		Location last = null;
		if (useGps) {
			gps.requestUpdates(interval, minDistance);
			last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// Where the device has no network provider, this stub gets no "lbs" fixes at all. The real
		// SDK gets its "lbs" positions from its own network positioning, not Android's network
		// provider.
		if (useNetwork && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, minDistance, network,
					Looper.getMainLooper());
			Location cell = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last == null || cell != null && cell.getTime() > last.getTime())
				last = cell;
		}
		// the newest position the LocationManager already knows comes first
		if (last != null)
			network.onLocationChanged(last);
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
		once.remove(listener);
		if (listeners.isEmpty())
			stop();
	}

	public void destroy() {
		listeners.clear();
		once.clear();
		stop();
		gps.release();
	}

	void deliver(AMapLocation location) {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
			if (!listeners.contains(listener))
				continue;
			if (once.remove(listener))
				listeners.remove(listener);
			listener.onLocationChanged(location);
		}
		if (listeners.isEmpty())
			stop();
	}

	private void stop() {
		gps.removeUpdates();
		locationManager.removeUpdates(network);
		state.setGpsOn(false);
	}
}

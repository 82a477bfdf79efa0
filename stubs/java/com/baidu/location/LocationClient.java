// Stand-in for the Baidu location SDK, written for this app: follows Android's LocationManager (network, and GPS when
// the option opens it) and reports the newest position to its listeners every scanSpan ms, null while it has none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location newest;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			newest = location;
		}
	};

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = newest != null ? new BDLocation(newest) : null;
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				if (started)
					listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
			else
				stop();
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		newest = null;
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps)
			providers.add(LocationManager.GPS_PROVIDER);
		for (String provider : providers) {
			if (!locationManager.getAllProviders().contains(provider))
				continue;
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime()))
				newest = last;
			locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, updates,
					Looper.getMainLooper());
		}
		handler.postDelayed(report, Math.max(option.scanSpan, 0));
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
		locationManager.removeUpdates(updates);
	}
}

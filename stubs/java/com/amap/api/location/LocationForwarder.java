// Stand-in for the AMap location SDK, written for this app: turns each LocationManager fix into an AMapLocation,
// its address looked up with android.location.Geocoder off the main thread, and sends it to the handler (message 100).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.util.List;

class LocationForwarder implements LocationListener {

	private final GpsLocationHelper helper;

	LocationForwarder(GpsLocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(final Location location) {
		new Thread() {
			@Override
			public void run() {
				AMapLocation fix = new AMapLocation(location);
				try {
					List<Address> found = GeocodeSearch.geocoder(helper.context).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (found != null && !found.isEmpty())
						fix.setAddress(new RegeocodeAddress(found.get(0)).getFormatAddress());
				} catch (Exception e) {
					e.printStackTrace();
				}
				helper.handler.sendMessage(helper.handler.obtainMessage(100, fix));
			}
		}.start();
	}
}

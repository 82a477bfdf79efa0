// Stand-in for the AMap search SDK, written for this app: finds the address of a point with android.location.Geocoder
// on a thread of its own and calls the listener back on the main thread; code 0 when an address lies within the
// query's radius, 1 when none does or the geocoder failed.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static Geocoder geocoder;
	private static Context geocoderContext;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	/** the one Geocoder of the application, which the searches and AMapLocation's addresses ask */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				RegeocodeAddress found = null;
				LatLonPoint point = query.point;
				try {
					List<Address> addresses = geocoder(context).getFromLocation(point.getLatitude(),
							point.getLongitude(), 5);
					float[] distance = new float[1];
					for (int i = 0; addresses != null && i < addresses.size(); i++) {
						Address address = addresses.get(i);
						if (address.hasLatitude() && address.hasLongitude()) {
							Location.distanceBetween(point.getLatitude(), point.getLongitude(), address.getLatitude(),
									address.getLongitude(), distance);
							if (distance[0] > query.radius)
								continue;
						}
						found = new RegeocodeAddress(address);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final RegeocodeResult result = new RegeocodeResult(found);
				final int rCode = found != null ? 0 : 1;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onRegeocodeSearched(result, rCode);
					}
				});
			}
		}.start();
	}
}

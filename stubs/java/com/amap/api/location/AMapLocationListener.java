// Stand-in for the AMap location SDK, written for this app: told each AMapLocation that LocationManagerProxy gets.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}

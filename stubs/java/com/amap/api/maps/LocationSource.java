// Stand-in for the AMap map SDK, written for this app: what the map asks for the user's position when its location
// layer is on; the source hands positions to the listener it was given.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}

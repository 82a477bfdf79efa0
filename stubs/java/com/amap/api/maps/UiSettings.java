// Stand-in for the AMap map SDK, written for this app: the map's controls; the my-location button locates anew.
package com.amap.api.maps;

public class UiSettings {

	private final MapView view;
	boolean myLocationButtonEnabled;

	UiSettings(MapView view) {
		this.view = view;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		view.refresh();
	}
}

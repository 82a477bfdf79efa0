// Stand-in for the AMap map SDK, written for this app: a marker on the map, made from its options; it carries
// the app's object and moves when dragged.
package com.amap.api.maps.model;

public class Marker {

	private final MarkerOptions options;
	private LatLng position;
	private Object object;

	public Marker(MarkerOptions options) {
		this.options = options;
		position = options.getPosition();
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}

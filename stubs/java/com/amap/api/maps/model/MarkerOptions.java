// Stand-in for the AMap map SDK, written for this app: how a marker looks and where it stands.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	private LatLng position;
	private String snippet;
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	private boolean draggable;
	private int period = 1;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** where the icon's point lies, as fractions of its width and height */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return this;
	}

	/** pictures shown in turn */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** frames each of the icons stays */
	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public ArrayList<BitmapDescriptor> getIcons() {
		return icons;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public int getPeriod() {
		return period;
	}
}

// Stand-in for the Baidu location SDK, written for this app: how LocationClient locates. Positions stay in the
// LocationManager's coordinates, whatever coorType asks.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** ms between reports; under 1000 only one report */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

// Stand-in for the AMap location SDK, written for this app: a LocationManager fix, with its address from
// android.location.Geocoder and the error, if locating failed.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private AMapLocException exception = new AMapLocException();
	private String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	AMapLocation(Location fix) {
		super(fix);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}

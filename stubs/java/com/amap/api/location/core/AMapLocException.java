// Stand-in for the AMap location SDK, written for this app: why a location failed; error code 0 when it did not.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException() {
		super("");
		errorCode = 0;
	}

	public AMapLocException(String message) {
		super(message);
		errorCode = message == null || message.length() == 0 ? 0 : 1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}

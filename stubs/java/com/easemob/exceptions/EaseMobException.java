// Stand-in for the Easemob chat SDK, written for this app: a refused chat operation.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

/*
 * Carries a string error code that every model in this package inherits.
 */
package com.brasanix.appchina.android.model;

public class BaseModel {
	String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String error_code) {
		this.errorCode = error_code;
	}
}

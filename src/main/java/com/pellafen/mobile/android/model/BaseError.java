package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.enums.ErrorType;

/**
 * Error set on a response by the client when a call fails; not part of the XML.
 */
public class BaseError {

	private ErrorType errorCode;

	private String errorMessage;

	public ErrorType getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorType errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}

/*
 * Common base for response payloads: adds a result code element to whatever BaseError supplies,
 * for every subclass to inherit.
 */
package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.enums.ServiceResultType;

import org.simpleframework.xml.Element;

public class BaseResponse extends BaseError {

	/**
	 * Required element, so response XML lacking resultCode fails to read.
	 */
	@Element
	private ServiceResultType resultCode;

	public ServiceResultType getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(ServiceResultType resultCode) {
		this.resultCode = resultCode;
	}

}

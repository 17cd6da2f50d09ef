/*
 * Carries a single pan value as the XML body of a request, serialized by Simple XML.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BalanceEnquiryAndStatusRequest {

	@Element
    private String pan;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

}

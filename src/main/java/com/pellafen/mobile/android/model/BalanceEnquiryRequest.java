/*
 * XML body of a balance enquiry, carrying the full card number and security code;
 * StatementEnquiryRequest inherits both fields.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BalanceEnquiryRequest {

	@Element
	private String pan;

	@Element
	private String securityCode;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

}

/*
 * XML body of an SMS alert registration: card number, phone number, a comma-separated list of
 * alert types and an optional threshold.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RegisterForSmsRequest {

	@Element
	private String pan;

	/**
	 * International form without a plus sign: a typed 07123456789 is sent as 447123456789.
	 */
	@Element
	private String phoneNumber;

	/**
	 * Comma-joined names, e.g. ON_DEMAND_BALANCE_ENQUIRY,PAYMENT_NOTIFICATION for a plain balance
	 * alert.
	 */
	@Element
	private String serviceTypes;

	/**
	 * In pence; left out when no threshold is asked for.
	 */
	@Element(required = false)
	private String thresholdAmount;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getServiceTypes() {
		return serviceTypes;
	}

	public void setServiceTypes(String serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

	/**
	 * Text, not a number: a threshold of 25 pounds is sent as 2500.
	 */
	public String getThresholdAmount() {
		return thresholdAmount;
	}

	public void setThresholdAmount(String thresholdAmount) {
		this.thresholdAmount = thresholdAmount;
	}

}

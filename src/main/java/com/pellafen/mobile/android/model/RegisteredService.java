/*
 * Describes one SMS service registration for a card as returned in XML. It holds an identifier, a
 * threshold amount and whether its notification went out, along with creation and end times,
 * channel and service name. Every element is optional, and the class is a plain data holder with
 * getters and setters.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RegisteredService {

	@Element(required = false)
	private String cardIdentifier;
	
	/**
	 * Primitive, so a missing element leaves 0 rather than null.
	 */
	@Element(required = false)
	private long thresholdAmount;
	
	/**
	 * Defaults to false when the element is absent.
	 */
	@Element(required = false)
	private boolean thresholdNotificationSent;
	
	/**
	 * Date-times are kept as the raw strings from the XML; no parsing happens here.
	 */
	@Element(required = false)
	private String createdDateTime;
	
	@Element(required = false)
	private String endDateTime;
	
	@Element(required = false)
	private String channel;
	
	@Element(required = false)
	private String registeredSMSService;

	public String getCardIdentifier() {
		return cardIdentifier;
	}

	public void setCardIdentifier(String cardIdentifier) {
		this.cardIdentifier = cardIdentifier;
	}

	public long getThresholdAmount() {
		return thresholdAmount;
	}

	public void setThresholdAmount(long thresholdAmount) {
		this.thresholdAmount = thresholdAmount;
	}

	public boolean isThresholdNotificationSent() {
		return thresholdNotificationSent;
	}

	public void setThresholdNotificationSent(boolean thresholdNotificationSent) {
		this.thresholdNotificationSent = thresholdNotificationSent;
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRegisteredSMSService() {
		return registeredSMSService;
	}

	public void setRegisteredSMSService(String registeredSMSService) {
		this.registeredSMSService = registeredSMSService;
	}
	
	
	
}

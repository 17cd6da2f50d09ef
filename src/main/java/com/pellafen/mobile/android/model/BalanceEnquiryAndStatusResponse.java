/*
 * Simple XML mapping of the reply to a balance and status enquiry, adding card status, a success
 * flag, the available balance and its currency to BaseResponse. Every element is optional.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BalanceEnquiryAndStatusResponse extends BaseResponse {

	@Element(required = false)
	private String cardStatus;

	/**
	 * Boxed, so a reply without this element leaves null rather than false.
	 */
	@Element(required = false)
	private Boolean successful;

	/**
	 * In pence.
	 */
	@Element(required = false)
	private long availableBalance;

	@Element(required = false)
	private String currencyCode;

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public Boolean getSuccessful() {
		return successful;
	}

	public void setSuccessful(Boolean successful) {
		this.successful = successful;
	}

	/**
	 * Zero when the element is absent. The tests expect a balance of 2550 pence to show as £25.50.
	 */
	public long getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(long availableBalance) {
		this.availableBalance = availableBalance;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

}

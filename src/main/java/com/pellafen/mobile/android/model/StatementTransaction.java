/*
 * One row of a card statement as read from XML: when it happened, the retailer, the kind of
 * transaction and the amount. Every element is optional.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class StatementTransaction {

	/**
	 * "date time", e.g. "2026-11-30 10:15:00".
	 */
	@Element(required = false)
	private String createdDateTime;

	@Element(required = false)
	private String retailerName;

	/**
	 * Shown in place of the retailer when a row has none, as with a load.
	 */
	@Element(required = false)
	private String type;

	/**
	 * In pence.
	 */
	@Element(required = false)
	private long transactionAmount;

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public String getRetailerName() {
		return retailerName;
	}

	public void setRetailerName(String retailerName) {
		this.retailerName = retailerName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Zero when the element is absent. A load of 5000 pence shows as £50.00 in the statement list.
	 */
	public long getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(long transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

}

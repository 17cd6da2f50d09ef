package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.util.StringUtils;

/**
 * A saved card. Its stored number holds only the last four digits; the session card holds the
 * whole number and its security code.
 */
public class Card {

	private int rowId;

	private String cardNumber;

	private String encryptedPan;

	private String csc;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getEncryptedPan() {
		return encryptedPan;
	}

	public void setEncryptedPan(String encryptedPan) {
		this.encryptedPan = encryptedPan;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public String getObfuscatedPan() {
		return StringUtils.obfuscateCardNumber(cardNumber);
	}

}

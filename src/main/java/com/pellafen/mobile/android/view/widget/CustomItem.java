/*
 * Map overlay item carrying the store details a balloon shows: company, phone number, a
 * ready-formatted distance and address lines, plus a flag for the current-location pin. The core
 * details are fixed in the constructor. The address lines are set afterwards through
 * addItemAddresses and stay null until then.
 */
package com.pellafen.mobile.android.view.widget;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map pin for a store, or for the current location (the heart).
 */
public class CustomItem extends OverlayItem {

	private final String company;
	private final String telephone;
	private final String distance;
	private final boolean heart;
	/**
	 * Not final, unlike the fields above, because addItemAddresses sets them after construction.
	 */
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String postCode;

	public CustomItem(GeoPoint point, String title, String snippet, String company, String telephone,
			String distance, boolean heart) {
		// OverlayItem holds the point, title and snippet; only the extra details are kept here.
		super(point, title, snippet);
		this.company = company;
		this.telephone = telephone;
		this.distance = distance;
		this.heart = heart;
	}

	/**
	 * Replaces all five address fields in one call, so passing null for one clears it.
	 */
	public void addItemAddresses(String address1, String address2, String address3, String address4, String postCode) {
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.address4 = address4;
		this.postCode = postCode;
	}

	public String getCompany() {
		return company;
	}

	public String getTelephone() {
		return telephone;
	}

	/**
	 * The distance as shown, e.g. "1.2 miles".
	 */
	public String getDistance() {
		return distance;
	}

	public boolean isHeart() {
		return heart;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getAddress4() {
		return address4;
	}

	public String getPostCode() {
		return postCode;
	}
}

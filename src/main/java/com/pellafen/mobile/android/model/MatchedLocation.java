/*
 * One geocoding match: its coordinates and a formatted address, read from XML. lat and lng stay
 * 0.0 when their elements are absent.
 */
package com.pellafen.mobile.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MatchedLocation {

	@Element(required = false)
	private double lat;

	@Element(required = false)
	private double lng;

	@Element(required = false)
	private String formattedAddress;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	/**
	 * The address, as the location chooser lists it.
	 */
	@Override
	public String toString() {
		// Returns null when the reply carried no formattedAddress element.
		return formattedAddress;
	}

}

/*
 * Reply to a store search by distance: a result code, the searched point and the matching
 * retailers, read by Simple XML. It extends BaseError so that a failed call can put its error code
 * and message on the same object the caller already handles.
 */
package com.pellafen.mobile.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class GeoGetStoresByDistanceResponse extends BaseError {

	/**
	 * A ServiceResultType name.
	 */
	@Element(required = false)
	private String resultCode;

	/**
	 * The searched point.
	 */
	@Element(required = false)
	private double lat;

	@Element(required = false)
	private double lng;

	/**
	 * Inline, so each retailers element sits directly under the root. A reply with no entries may
	 * leave the list null, so check before iterating.
	 */
	@ElementList(entry = "retailers", inline = true, required = false, type = Retailer.class)
	private List<Retailer> retailers;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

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

	public List<Retailer> getRetailers() {
		return retailers;
	}

	public void setRetailers(List<Retailer> retailers) {
		this.retailers = retailers;
	}

}

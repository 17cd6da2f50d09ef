/*
 * Describes a store search around a latitude/longitude point. It filters by business types, card
 * scheme and card or voucher type, and limits the result by radius and store count; Simple XML
 * turns it into the request body. Equality and hashing look only at maxStores.
 */
package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.enums.BusinessType;
import com.pellafen.mobile.android.enums.CardVoucherType;
import com.pellafen.mobile.android.enums.DistanceType;
import com.pellafen.mobile.android.enums.FormatType;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class GetStoresByDistanceRequest {

	/**
	 * Optional element; when it is absent on read, lat stays 0.0 because the field is a primitive,
	 * and the same holds for lng.
	 */
	@Element(required = false)
	private double lat;

	public double getLat() {
		return lat;
	}

	/**
	 * Inline list: each business type is written as its own businessTypes element with no wrapper.
	 * Unlike most fields here it is required; cardVoucherType is the only other one.
	 */
	@ElementList(entry = "businessTypes", inline = true, type = BusinessType.class)
	private List<BusinessType> businessTypes;

	public List<BusinessType> getBusinessTypes() {
		return businessTypes;
	}

	public void setBusinessTypes(List<BusinessType> businessTypes) {
		this.businessTypes = businessTypes;
	}

	/**
	 * Boxed Long, so an unset card scheme stays null instead of 0.
	 */
	@Element(required = false)
	private Long cardScheme;

	public Long getCardScheme() {
		return cardScheme;
	}

	public void setCardScheme(Long cardScheme) {
		this.cardScheme = cardScheme;
	}


	public void setLat(double lat) {
		this.lat = lat;
	}

	@Element(required = false)
	private double lng;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

    /**
     * Required element, so a request read from XML must include it.
     */
    @Element
    private CardVoucherType cardVoucherType;

    public CardVoucherType getCardVoucherType() {
        return cardVoucherType;
    }

    public void setCardVoucherType(CardVoucherType cardVoucherType) {
        this.cardVoucherType = cardVoucherType;
    }

    @Element(required = false)
	private DistanceType distanceType;

	public DistanceType getDistanceType() {
		return distanceType;
	}

	public void setDistanceType(DistanceType distanceType) {
		this.distanceType = distanceType;
	}

	@Element(required = false)
	private FormatType formatType;

	public FormatType getFormatType() {
		return formatType;
	}

	public void setFormatType(FormatType formatType) {
		this.formatType = formatType;
	}

	/**
	 * maxStores and radius are primitives and default to 0 when not set.
	 */
	@Element(required = false)
	private int maxStores;

	public int getMaxStores() {
		return maxStores;
	}

	public void setMaxStores(int maxStores) {
		this.maxStores = maxStores;
	}
	@Element(required = false)
	private int radius;

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}



	@Override
	public String toString() {
		// super.toString() gives Object's class name and hash code, followed here by maxStores
		// only.
		return super.toString() + " - GeoGetStoresByDistanceRequest [maxStores=" + maxStores + "]";
	}

	@Override
	public int hashCode() {
		// Uses the 31-based hash over maxStores alone; for example, maxStores 10 gives 31*1+10 =
		// 41. This matches equals, which also compares only maxStores.
		final int prime = 31;
		int result = 1;
		result = prime * result + maxStores;
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a
		// GetStoresByDistanceRequest.
		if (getClass() != obj.getClass())
			return false;
		GetStoresByDistanceRequest other = (GetStoresByDistanceRequest) obj;
		if (maxStores != other.maxStores)
			return false;
		return true;
	}

}

/*
 * A store from a distance search, read from XML and passed between screens as a Parcelable.
 * writeToParcel writes eleven values, and the Parcel constructor reads them back in the same
 * order. A Parcel carries no field names or types, so both lists must change together and at the
 * same position.
 */
package com.pellafen.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Store implements Parcelable {

	/**
	 * No-argument constructor, which Simple XML needs to create an instance before filling its
	 * annotated fields.
	 */
	public Store() {
		super();
	}

	/**
	 * Reads must follow writeToParcel's order.
	 */
	public Store(Parcel source) {
		this();
		this.addressLine1 = source.readString();
		this.addressLine2 = source.readString();
		this.addressLine3 = source.readString();
		this.addressLine4 = source.readString();
		// A double between strings: reading it with another type would shift every later value.
		this.distance = source.readDouble();
		this.formattedAddress = source.readString();
		this.lat = source.readDouble();
		this.lng = source.readDouble();
		this.phoneNumber = source.readString();
		this.postCode = source.readString();
		// The last value written, so reading stops here.
		this.rank = source.readLong();
	}

	@Element(required = false)
	private String addressLine1;

	@Element(required = false)
	private String addressLine2;

	@Element(required = false)
	private String addressLine3;

	@Element(required = false)
	private String addressLine4;

	/**
	 * In miles from the searched point.
	 */
	@Element(required = false)
	private double distance;

	@Element(required = false)
	private String formattedAddress;

	@Element(required = false)
	private double lat;

	@Element(required = false)
	private double lng;

	@Element(required = false)
	private String phoneNumber;

	@Element(required = false)
	private String postCode;

	/**
	 * 1 for the nearest store.
	 */
	@Element(required = false)
	private long rank;

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public String getAddressLine4() {
		return addressLine4;
	}

	public void setAddressLine4(String addressLine4) {
		this.addressLine4 = addressLine4;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The flag is ignored: the same fields are written whatever the flag says.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(addressLine1);
		dest.writeString(addressLine2);
		dest.writeString(addressLine3);
		dest.writeString(addressLine4);
		// Null strings survive the round trip; the doubles and the long carry whatever XML left,
		// zero if absent.
		dest.writeDouble(distance);
		dest.writeString(formattedAddress);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(phoneNumber);
		dest.writeString(postCode);
		dest.writeLong(rank);
	}

	/**
	 * The framework finds this field by its exact name, CREATOR, through reflection, so renaming
	 * it breaks unparcelling.
	 */
	public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		public Store createFromParcel(Parcel source) {
			return new Store(source);
		}

		@Override
		public Store[] newArray(int size) {
			// An array of nulls of the requested size, for the framework to fill.
			return new Store[size];
		}
	};

}

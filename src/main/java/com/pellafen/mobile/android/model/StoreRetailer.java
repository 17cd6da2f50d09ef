/*
 * Pairs a store with a company name and carries it between Android components as a Parcelable.
 * writeToParcel uses the inherited Store accessors to write twelve values in a fixed order, and
 * the Parcel constructor reads them back in the same order.
 */
package com.pellafen.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreRetailer extends Store implements Parcelable{

    public StoreRetailer(Parcel source) {
        this();
       // companyName is first in the parcel, so it must be read first.
       this.companyName=source.readString();
        setAddressLine1(source.readString());
        setAddressLine2(source.readString());
        setAddressLine3(source.readString());
        setAddressLine4(source.readString());
        // Doubles and the long rank must be read with the matching typed calls; a mismatched type
        // or order shifts every later value.
        setDistance(source.readDouble());
        setFormattedAddress(source.readString());
        setLat(source.readDouble());
        setLng(source.readDouble());
        setPhoneNumber(source.readString());
        setPostCode(source.readString());
        setRank(source.readLong());
    }

    public StoreRetailer() {
        super();
    }

    /**
     * Not annotated, so it is not mapped to any XML element and exists only in Java and the
     * parcel.
     */
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.companyName);
        dest.writeString(getAddressLine1());
        dest.writeString(getAddressLine2());
        dest.writeString(getAddressLine3());
        dest.writeString(getAddressLine4());
        dest.writeDouble(getDistance());
        dest.writeString(getFormattedAddress());
        dest.writeDouble(getLat());
        dest.writeDouble(getLng());
        dest.writeString(getPhoneNumber());
        dest.writeString(getPostCode());
        dest.writeLong(getRank());
    }

    /**
     * Declared here so StoreRetailer parcels come back as StoreRetailer rather than through
     * Store's creator.
     */
    public static final Parcelable.Creator<StoreRetailer> CREATOR = new Parcelable.Creator<StoreRetailer>() {
        public StoreRetailer createFromParcel(Parcel source) {
            return new StoreRetailer(source);
        }

        @Override
        public StoreRetailer[] newArray(int size) {
            return new StoreRetailer[size];
        }
    };
}

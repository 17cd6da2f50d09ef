/*
 * Links a retailer to a business type, holding two numeric ids and the type enum. It is read from
 * XML and carried inside Retailer's parcel as a typed list. writeToParcel and the Parcel
 * constructor must agree on the order: first id, enum name, second id.
 */
package com.pellafen.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellafen.mobile.android.enums.BusinessType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RetailerBusinessType implements Parcelable {

    public RetailerBusinessType() {
        super();
    }

    public RetailerBusinessType(Parcel source) {
        this();
        // The order here mirrors writeToParcel: long, string, long.
        this.retailerBusinessTypeID = source.readLong();
        String businessType = source.readString();
        // A null name leaves businessType null; an unknown name makes valueOf throw.
        if (businessType != null) this.businessType = BusinessType.valueOf(businessType);
        this.businessTypeId = source.readLong();
    }

    /**
     * retailerBusinessTypeID and businessTypeId differ only in letter case, and each maps to a
     * separate XML element of that exact name.
     */
    @Element(required = false)
    private long retailerBusinessTypeID;

    public long getRetailerBusinessTypeID() {
        return retailerBusinessTypeID;
    }

    public void setRetailerBusinessTypeID(long retailerBusinessTypeID) {
        this.retailerBusinessTypeID = retailerBusinessTypeID;
    }


    @Element(required = false)
    private BusinessType businessType;

    public BusinessType getBusinessType() {
        return businessType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }


    @Element(required = false)
    private long businessTypeId;

    public long getBusinessTypeId() {
        return businessTypeId;
    }

    public void setBusinessTypeId(long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeLong(this.retailerBusinessTypeID);
        // Stored by name so the constructor can rebuild it with valueOf.
        dest.writeString(businessType == null ? null : businessType.name());
        dest.writeLong(this.businessTypeId);
    }


    public static final Parcelable.Creator<RetailerBusinessType> CREATOR = new Parcelable.Creator<RetailerBusinessType>() {
        public RetailerBusinessType createFromParcel(Parcel source) {
            return new RetailerBusinessType(source);
        }

        @Override
        public RetailerBusinessType[] newArray(int size) {
            return new RetailerBusinessType[size];
        }
    };

}

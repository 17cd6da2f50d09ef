/*
 * Represents a retailer with its stores and business types, read from XML by Simple XML and passed
 * between Android components as a Parcelable. Every XML field is optional. writeToParcel writes
 * eight values in a fixed order, and the Parcel constructor, which CREATOR calls, reads them back
 * in that same order. The nested Store and RetailerBusinessType lists travel through their own
 * CREATORs.
 */
package com.pellafen.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellafen.mobile.android.enums.CardVoucherType;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Retailer implements Parcelable{


    public Retailer() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both, or later values are read from the wrong positions.
     */
    public Retailer(Parcel source) {
        this();
        String cardVoucherType = source.readString();
        // A null string marks an absent enum; otherwise valueOf restores it by name and throws if
        // the name is not a CardVoucherType constant.
        if (cardVoucherType !=null) this.cardVoucherType = CardVoucherType.valueOf(cardVoucherType);
        this.companyName = source.readString();
        this.retailerId = source.readLong();
        this.retailerIdentifier = source.readString();
        this.retailerName = source.readString();
        // Returns null when a null list was written, so stores may be null after unparcelling,
        // just as after XML reading.
        this.stores = source.createTypedArrayList(Store.CREATOR);
        this.webUrl = source.readString();
        this.retailerBusinessTypes = source.createTypedArrayList(RetailerBusinessType.CREATOR);
    }

    @Element(required = false)
	private CardVoucherType cardVoucherType;

	public CardVoucherType getCardVoucherType() {
		return this.cardVoucherType;
	}

	public void setCardVoucherType(CardVoucherType cardVoucherType) {
		this.cardVoucherType = cardVoucherType;
	}

	@Element(required = false)
	private String companyName;

	public String getCompanyName() {
		return this.companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	@Element(required = false)
	private long retailerId;

	public long getRetailerId() {
		return this.retailerId;
	}

	public void setRetailerId(long retailerId) {
		this.retailerId = retailerId;
	}

	@Element(required = false)
	private String retailerIdentifier;

	public String getRetailerIdentifier() {
		return this.retailerIdentifier;
	}

	public void setRetailerIdentifier(String retailerIdentifier) {
		this.retailerIdentifier = retailerIdentifier;
	}

	@Element(required = false)
	private String retailerName;

	public String getRetailerName() {
		return this.retailerName;
	}

	public void setRetailerName(String retailerName) {
		this.retailerName = retailerName;
	}

	/**
	 * Inline list: each store appears as its own stores element with no wrapping element.
	 */
	@ElementList(entry = "stores", inline = true, required = false, type = Store.class)
	private List<Store> stores;

	public List<Store> getStores() {
		return this.stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	@Element(required = false)
	private String webUrl;

	public String getWebUrl() {
		return this.webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	@ElementList(entry = "retailerBusinessTypes", inline = true, required = false, type = RetailerBusinessType.class)
    private List<RetailerBusinessType> retailerBusinessTypes;

	public List<RetailerBusinessType> getRetailerBusinessTypes() {
		return retailerBusinessTypes;
	}

	public void setRetailerBusinessTypes(
			List<RetailerBusinessType> retailerBusinessTypes) {
		this.retailerBusinessTypes = retailerBusinessTypes;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The enum goes in as its name, or as null, which the constructor checks before calling
		// valueOf.
		dest.writeString(cardVoucherType == null ? null : cardVoucherType.name());
		dest.writeString(this.companyName);
		dest.writeLong(this.retailerId);
		dest.writeString(this.retailerIdentifier);
		dest.writeString(this.retailerName);
		dest.writeTypedList(stores);
		dest.writeString(this.webUrl);
		dest.writeTypedList(retailerBusinessTypes);
	}
	
	
	/**
	 * Used by Parcel readers and by the typed-list helpers to rebuild Retailer instances.
	 */
	public static final Parcelable.Creator<Retailer> CREATOR = new Parcelable.Creator<Retailer>() {
        public Retailer createFromParcel(Parcel source) {
            return new Retailer(source);
        }

        @Override
        public Retailer[] newArray(int size) {
            return new Retailer[size];
        }
    };


}

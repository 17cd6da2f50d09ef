/*
 * Holds an address search string, an output format and a sensor flag as the XML body of a geocode
 * request. Callers can fill it in one call through the three-argument constructor or field by
 * field through the setters.
 */
package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.enums.FormatType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class GeocodeRequest {

    /**
     * Chains to the no-argument constructor first, then assigns all three values; nulls are stored
     * as given.
     */
    public GeocodeRequest(String addressSearchString, FormatType formatType, Boolean sensor) {
        this();
        this.addressSearchString = addressSearchString;
        this.formatType = formatType;
        this.sensor = sensor;
    }

    /**
     * The no-argument form lets the XML serializer create an instance before it fills the fields.
     */
    public GeocodeRequest() {
        super();
    }

    /**
     * All three elements are required, so each must appear when this class is read from XML.
     */
    @Element
    private String addressSearchString;

    @Element
    private FormatType formatType;

    @Element
    private Boolean sensor;

    public String getAddressSearchString() {
        return addressSearchString;
    }

    public void setAddressSearchString(String addressSearchString) {
        this.addressSearchString = addressSearchString;
    }

    public FormatType getFormatType() {
        return formatType;
    }

    public void setFormatType(FormatType formatType) {
        this.formatType = formatType;
    }

    public Boolean getSensor() {
        return sensor;
    }

    public void setSensor(Boolean sensor) {
        this.sensor = sensor;
    }


}

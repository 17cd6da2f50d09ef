/*
 * Two currency codes: pounds sterling and euros.
 */
package com.pellafen.mobile.android.enums;

public enum CurrencyCodeType {
    GBP, EUR
}

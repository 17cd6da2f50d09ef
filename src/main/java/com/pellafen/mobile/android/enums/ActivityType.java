/*
 * Four constants tagging an activity as card, voucher, more or home.
 */
package com.pellafen.mobile.android.enums;

public enum ActivityType {
    CARD, VOUCHER, MORE, HOME
}

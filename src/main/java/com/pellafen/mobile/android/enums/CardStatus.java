/*
 * Three card states: active, in stock and shipped.
 */
package com.pellafen.mobile.android.enums;

public enum CardStatus {
    ACTIVE, IN_STOCK, SHIPPED
}

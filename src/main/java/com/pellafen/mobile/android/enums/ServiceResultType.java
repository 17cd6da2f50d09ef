/*
 * Result codes of a service reply: success or invalid card details.
 */
package com.pellafen.mobile.android.enums;

public enum ServiceResultType {
    SUCCESSFUL, FAILED_INVALID_CARD_DETAILS
}

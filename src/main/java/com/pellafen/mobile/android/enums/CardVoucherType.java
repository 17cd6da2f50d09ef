/*
 * Two constants separating card-only from voucher-only content.
 */
package com.pellafen.mobile.android.enums;

public enum CardVoucherType {
    CARD_ONLY, VOUCHER_ONLY
}

package com.pellafen.mobile.android.constant;

/**
 * Values shared across the app.
 */
public final class Constants {

    private Constants() {}

    /** Connection timeout of the web-service client, in milliseconds. */
    public static final Integer CONN_TIMEOUT = 30000;

    /** Digits in a card number. */
    public static final Integer CARD_NUM_LEN = 19;

    /** Digits in a card security code. */
    public static final Integer CSC_LEN = 3;
}

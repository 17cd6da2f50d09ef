/*
 * Error codes a BaseError carries: unexpected exception, bad network, exception.
 */
package com.pellafen.mobile.android.enums;

public enum ErrorType {
    UNEXPECTED_EXCEPTION, BAD_NETWORK, EXCEPTION
}

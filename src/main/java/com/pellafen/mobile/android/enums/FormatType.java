/*
 * One constant, XML, the only payload format listed.
 */
package com.pellafen.mobile.android.enums;

public enum FormatType {
    XML
}

/*
 * Returns the text before the first space, or "N/A" for null input or when splitting on spaces
 * yields one piece, as with "abc".
 */
package com.pellafen.mobile.android.util;

/**
 * Format date to short version
 */
public final class DateUtil {

    private DateUtil() {}

    public static String getDate(final String dateTime) {
        String outDate = "N/A";
        if (dateTime != null) {
            final String[] arr = dateTime.split(" ");

            if (arr != null && arr.length > 1) {
                    outDate = arr[0];
            }
        }
        return outDate;
    }
}

package com.pellafen.mobile.android.util;

import java.text.DecimalFormat;

/**
 * Wrapper class for formatting numerical values
 *
 */
public final class NumberFormatter {

	/**
	 * Private constructor of utility class
	 */
	private NumberFormatter() {
	}

    // STATICS

    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00");
    private static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("#.##");

    // FUNCTIONS

    /**
     * Formats numbers to two decimals and with comma separators.
     * Ex : 1023.8 -> 1,023.80
     *
     * @param number The number to be formatted
     * @return Formatted decimal number as a string
     */
    public static String formatCurrency(final double number) {
        return CURRENCY_FORMAT.format(number);
    }

    /**
     * Formats numbers to provide maximum 2 decimals.
     * Ex : 10.5623 -> 10.56
     *
     * @param number The number to be formatted
     * @return Formatted decimal number as a string
     */
    public static String formatDistance(final double number) {
        return DISTANCE_FORMAT.format(number);
    }
}

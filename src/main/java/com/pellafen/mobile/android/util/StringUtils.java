package com.pellafen.mobile.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to manage conversion and formatting of string values
 *
 */
public final class StringUtils {

    /**
     * Private constructor of utility class
     */
    private StringUtils() {}

    // CONSTANTS

    private static final String CARD_NUMBER_REGEX = "[^#]";

    // FUNCTIONS

    /**
     * Tests if an object is empty
     *
     * @param stringObj Object to be tested (not necessarily a string. If not, a simple cast will be done)
     * @return True if object is null or empty, else False
     */
    public static boolean isEmpty(final Object stringObj) {
        return (stringObj == null || stringObj.toString().trim().length() == 0);
    }

    /**
     * Formats given balance with the sign of the given currency (example: £1,343.50)
     *
     * @param balance The balance to be formatted
     * @param currencyCode The currency code (GBP and EUR get a currency sign)
     * @return The formatted balance string
     */
    public static String formatBalance(final double balance, final String currencyCode) {
        String currencySign;

        if ("GBP".equals(currencyCode)) {
            currencySign = "\u00A3";
        } else if ("EUR".equals(currencyCode)) {
            currencySign = "\u20AC";
        } else {
            currencySign = "";
        }

        final StringBuilder formattedBalance = new StringBuilder();

        // Append minus sign if balance is negative
        if (balance < 0) {
            formattedBalance.append("-");
        }

        // Append currency sign
        formattedBalance.append(currencySign);

        // Append currency as absolute value
        formattedBalance.append(NumberFormatter.formatCurrency(Math.abs(balance)));

        return formattedBalance.toString();
    }

    /**
     * Card number should be inserted into the proper format given
     * Ex : "10005643213", "#### #### ###" --> "1000 5643 213"
     *
     * @param cardNumber A card number string (digits only)
     * @param format A format string for the given card number
     * @return A formatted card number string (with spaces inserted)
     */
    public static String formatCardNumber(final String cardNumber, final String format) {

        final StringBuilder builder = new StringBuilder();
        builder.append(cardNumber);

        final Pattern pattern = Pattern.compile(CARD_NUMBER_REGEX);
        final Matcher matcher = pattern.matcher(format);

        String matchedString;
        int startIndex;

        while (matcher.find()) {
            startIndex = matcher.start();

            if (startIndex == builder.length()) {
                break;
            }

            matchedString = format.substring(startIndex, matcher.end());
            builder.insert(startIndex, matchedString);
        }

        return builder.toString();
    }

    public static String obfuscateCardNumber(final String cardNumber) {
        final String last4digits = cardNumber.substring(cardNumber.length() - 4);
        return "XXXXXXXXXXXXXXX" + last4digits;
    }

}

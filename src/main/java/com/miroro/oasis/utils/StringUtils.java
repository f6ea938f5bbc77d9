package com.miroro.oasis.utils;

public class StringUtils {

    /**
     * Strips all non-alphanumeric characters from the specified string.
     *
     * @param phoneNumber the string to strip. Cannot be null
     * @return a stripped string that only contains alphanumeric characters [0-9A-Za-z]
     */
    public static String stripNonAlphanumeric(String phoneNumber) {
        // Only ASCII letters and digits survive, so "a-b é1" becomes "ab1"; the + lets one
        // replacement remove each whole run.
        return phoneNumber.replaceAll("[^0-9A-Za-z]+", "");
    }

}

package com.miroro.zues.toolkit.country;

/**
 * A country and its phone calling code.
 */
public class Country {
    public final String name;
    /** Calling code, e.g. "86". */
    public final String code;
    /** Letter the list is grouped by; may be "". */
    public final String firstLetter;

    public Country(String name, String code, String firstLetter) {
        this.name = name;
        this.code = code;
        this.firstLetter = firstLetter;
    }
}

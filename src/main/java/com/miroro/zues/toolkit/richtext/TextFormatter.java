package com.miroro.zues.toolkit.richtext;

/**
 * Turns a plain text into styled text (e.g. emoji codes into images).
 */
public interface TextFormatter {
    CharSequence format(String s);
}

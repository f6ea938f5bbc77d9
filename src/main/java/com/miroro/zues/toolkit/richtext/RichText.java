package com.miroro.zues.toolkit.richtext;

/**
 * One segment of a rich text: a piece of text in a colour, or an image.
 */
public class RichText {
    /** The whole text had no rich-text markup: content holds it as it came. */
    public static final int TYPE_PLAIN = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    public int type;
    /** The text of a text segment, or the text an image stands for. */
    public String content;
    /** Colour of a text segment as #RRGGBB or #AARRGGBB; null for the default colour. */
    public String color;
    /** Url of an image segment. */
    public String url;
}

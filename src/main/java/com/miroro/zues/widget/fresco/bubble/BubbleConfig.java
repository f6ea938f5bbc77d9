package com.miroro.zues.widget.fresco.bubble;

/**
 * The drawables that frame an image as a chat bubble: the bubble pieces mask the image's
 * outside, the border pieces outline it. Corners are drawn at their size, sides are stretched
 * between the corners. Each field holds a drawable resource id (0: none).
 */
public class BubbleConfig {
    public int bubbleTopLeft;
    public int bubbleTopRight;
    public int bubbleBottomLeft;
    public int bubbleBottomRight;
    public int bubbleLeft;
    public int bubbleRight;
    public int bubbleTop;
    public int bubbleBottom;

    public int borderTopLeft;
    public int borderTopRight;
    public int borderBottomLeft;
    public int borderBottomRight;
    public int borderLeft;
    public int borderRight;
    public int borderTop;
    public int borderBottom;

    /** "from" for the other side's messages, "to" for one's own. */
    public String direction;
}

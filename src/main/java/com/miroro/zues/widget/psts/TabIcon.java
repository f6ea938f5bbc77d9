package com.miroro.zues.widget.psts;

/**
 * How one tab of a {@link PagerSlidingTabStrip} looks beyond its title: an icon over the title,
 * the tab's padding, and the title's colour.
 */
public class TabIcon {
    /** Drawable shown above the title; 0 for none. */
    public final int iconRes;
    public final int paddingHorizontal;
    public final int paddingVertical;
    /** Title colour; 0 for the strip's colours. */
    public final int textColor;

    public TabIcon(int iconRes, int paddingHorizontal, int paddingVertical, int textColor) {
        this.iconRes = iconRes;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
        this.textColor = textColor;
    }
}

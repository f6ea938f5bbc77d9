package com.miroro.zues.widget.fresco;

/**
 * Sizes in px that images are decoded to before they are shown, for
 * {@link FrescoThumbnailView#loadImage(String, int, int, int)}.
 */
public class ImageSizes {
    public static final int DEFAULT = 300;
    public static final int AVATAR = 160;
    public static final int SMALL = 120;
    public static final int ICON = 80;
}

package com.miroro.zues.widget.gallery;

/**
 * An image page of {@link Gallery}.
 */
public class GalleryImageItem {
    private String url;
    private int loadState;
    private int placeholderColor;

    public String getUrl() {
        return url;
    }

    /** @param url http(s) url, file:// url or file path */
    public void setUrl(String url) {
        this.url = url;
    }

    /** 2 shows only the thumbnail behind the image; other values show the image. */
    public int getLoadState() {
        return loadState;
    }

    /** Sets the load state from the gallery's load mode. */
    public void setLoadMode(int loadMode) {
        this.loadState = loadMode;
    }

    /** Colour resource shown until the image arrives; 0 for transparent. */
    public int getPlaceholderColor() {
        return placeholderColor;
    }
}

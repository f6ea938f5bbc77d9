package com.miroro.oasis.constants;

import java.io.Serializable;

/**
 * What an H5 dialog shows: the page, its size, how long it stays and the key it reports when shown.
 */
public class H5DialogOptions implements Serializable {
    private String h5Url;
    private int width;
    private int height;
    private int duration;
    private String key;

    public H5DialogOptions(String h5Url, int width, int height, int duration, String key) {
        this.h5Url = h5Url;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.key = key;
    }

    public String getH5Url() { return h5Url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getDuration() { return duration; }
    public String getKey() { return key; }
}

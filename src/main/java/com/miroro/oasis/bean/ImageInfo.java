/*
 * Describes one image by local path, url and file id, plus its pixel width and height. Every field
 * has a setter, so one instance can be filled in stages.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * An image to publish: local path, or file id and url of an uploaded one.
 */
public class ImageInfo implements Serializable {
    private String imagePath;
    private String imageUrl;
    private String fid;
    private int width;
    private int height;

    /**
     * Leaves every string null and width and height at 0.
     */
    public ImageInfo() {
    }

    /**
     * Sets only the path and size; imageUrl and fid stay null until their setters are called.
     */
    public ImageInfo(String imagePath, int width, int height) {
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
    }

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getFid() { return fid; }
    public void setFid(String fid) { this.fid = fid; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}

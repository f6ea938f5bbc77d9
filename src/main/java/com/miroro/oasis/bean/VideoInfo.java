/*
 * Describes a video and its thumbnail as parallel triples of local path, url and file id, plus a
 * length, a duration and a pixel size. Every field has a setter and there is no constructor taking
 * values, so the object starts with nulls and zeros and is filled step by step.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * A video to publish: local files, or file ids and urls of uploaded ones.
 */
public class VideoInfo implements Serializable {
    private String videoPath;
    private String videoUrl;
    private String videoFid;
    private String thumbnail;
    private String thumbnailUrl;
    private String thumbnailFid;
    /**
     * length is a long while duration is an int; this class does not state the unit of either.
     */
    private long length;
    private int duration;
    /**
     * width and height stay 0 until set, so a ratio computed from them before that would divide by
     * zero.
     */
    private int width;
    private int height;

    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getVideoFid() { return videoFid; }
    public void setVideoFid(String videoFid) { this.videoFid = videoFid; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getThumbnailFid() { return thumbnailFid; }
    public void setThumbnailFid(String thumbnailFid) { this.thumbnailFid = thumbnailFid; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}

package com.miroro.zues.widget.gallery;

/**
 * A video page of {@link Gallery}.
 */
public class GalleryItem {
    private String videoUrl;
    private String coverUrl;
    /** 1: the video fills the page, cropped; 2: it fits inside. */
    private int fitMode = 1;
    private int coverMode = 2;
    private boolean local;
    private boolean autoPlay = true;
    private int type;

    public String getVideoUrl() {
        return videoUrl;
    }

    /** @param videoUrl http(s) url, file:// url or file path */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getFitMode() {
        return fitMode;
    }

    public int getCoverMode() {
        return coverMode;
    }

    /** Sets the cover mode from the gallery's load mode. */
    public void setLoadMode(int loadMode) {
        this.coverMode = loadMode;
    }

    /** Whether the video is a file on this device. */
    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Media type: 2 for video. */
    public void setType(int type) {
        this.type = type;
    }
}

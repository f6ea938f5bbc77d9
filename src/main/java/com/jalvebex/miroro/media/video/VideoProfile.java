/*
 * Holds the encoder settings that VideoEncoder.prepare copies into a MediaFormat, with three
 * presets and defaults that match HD_720P. Only size, bitrate and frame rate have setters; MIME
 * type, key-frame interval and color format keep their defaults.
 */
package com.jalvebex.miroro.media.video;

import android.media.MediaCodecInfo;

public class VideoProfile {

    /**
     * Width is the smaller side, so each preset is a portrait frame. The presets are shared
     * instances, so a setter called on one changes it for every user.
     */
    public final static VideoProfile HD_720P = new VideoProfile(720, 1280, 2000000);
    public final static VideoProfile SD_480P = new VideoProfile(480, 854, 1000000);
    public final static VideoProfile SD_360P = new VideoProfile(360, 640, 500000);

    private String mimeType = "video/avc"; // H.264 Advanced Video
    private int width = 720;
    private int height = 1280;
    /**
     * Bits per second, as MediaFormat KEY_BIT_RATE expects.
     */
    private int bitrate = 2000000;
    private int frameRate = 24; // fps
    private int iFrameInterval = 2; // 2 seconds between I-frames
    /**
     * Surface input, matching VideoEncoder's use of createInputSurface.
     */
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    public VideoProfile() {
    }

    VideoProfile(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }


    public String getMimeType() {
        return mimeType;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}

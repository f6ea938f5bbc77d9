package com.miroro.oasis.bean;

/**
 * An uploaded image: its file id and url.
 */
public class UploadImageBean {
    private long fid;
    private String url;

    public UploadImageBean(long fid, String url) {
        this.fid = fid;
        this.url = url;
    }

    public long getFid() { return fid; }
    public String getUrl() { return url; }
}

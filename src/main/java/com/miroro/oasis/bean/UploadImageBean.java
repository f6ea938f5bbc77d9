package com.miroro.oasis.bean;

/**
 * An uploaded image: its file id and url.
 */
public class UploadImageBean {
    private String fid;
    private String url;

    public String getFid() { return fid; }
    public String getUrl() { return url; }
}

package com.miroro.oasis.constants;

import java.io.Serializable;

/**
 * What a share shows: title, text, cover and link.
 */
public class ShareInfo implements Serializable {
    private String title;
    private String content;
    private String cover;
    private String url;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCover() { return cover; }
    public String getUrl() { return url; }
}

package com.miroro.oasis.bean;

/**
 * A reason a user can be reported for.
 */
public class ReportOption {
    private int id;
    private String content;

    public int getId() { return id; }
    public String getContent() { return content; }
}

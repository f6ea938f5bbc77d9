/*
 * Read-only topic record with an id, a title, an int type and a long count, each exposed through a
 * getter only.
 */
package com.miroro.oasis.bean.DynamicBeans;

import java.io.Serializable;

/**
 * A timeline topic.
 */
public class Topic implements Serializable {
    private long id;
    private String title;
    private int type;
    private long count;

    public long getId() { return id; }
    public String getTitle() { return title; }
    public int getType() { return type; }
    public long getCount() { return count; }
}

/*
 * Read-only song record: an id, a name, a singer, and two lyric strings, lyric and singLyric, kept
 * as separate fields; nothing here parses or relates the two.
 */
package com.miroro.oasis.bean.DynamicBeans;

import java.io.Serializable;

/**
 * A song of the sing-along timeline posts.
 */
public class Music implements Serializable {
    private long id;
    private String name;
    private String singer;
    private String lyric;
    private String singLyric;

    public long getId() { return id; }
    public String getName() { return name; }
    public String getSinger() { return singer; }
    public String getLyric() { return lyric; }
    public String getSingLyric() { return singLyric; }
}

/*
 * Read-only release details: version and URL strings, a force flag and explanation text. With no
 * setters, values can only arrive through reflection. toString prints all four.
 */
package com.miroro.oasis.bean;

public class ReleaseBean {
    private String version;
    private String url;
    private boolean force;
    private String explain;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public String getExplain() {
        return explain;
    }

    @Override
    public String toString() {
        return "ReleaseBean{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", force=" + force +
                ", explain='" + explain + '\'' +
                '}';
    }
}

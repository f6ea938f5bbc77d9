/*
 * Mutable upgrade details holding a url string, a verion string and a force flag, each set and
 * read through plain accessors that store values unchanged.
 */
package com.miroro.oasis.bean;

public class UpgradeInfo {
    private String url;
    private String verion;
    private boolean force;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVerion() {
        return verion;
    }

    public void setVerion(String verion) {
        this.verion = verion;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}

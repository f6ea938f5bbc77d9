/*
 * Holds five strings that name the app and the user: token, app key, source, version and identify.
 * Each has a getter and a setter. All start null, and the setters accept any value without checks.
 */
package com.miroro.imclient;

/**
 * Identity of this app and user, sent in the login message and with every HTTP request.
 */
public class ClientInfo {

    private String token;
    private String appKey;
    private String appSource;
    private String appVersion;
    private String identify;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    @Override
    public String toString() {
        // Each field is printed as it is, with null shown as "null".
        return "ClientInfo{token=" + token + ", appKey=" + appKey + ", appSource=" + appSource + ", appVersion=" + appVersion + ", identify=" + identify + "}";
    }
}

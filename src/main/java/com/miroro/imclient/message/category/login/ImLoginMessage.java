/*
 * Login request holding the app key, app source, app version, an identify string and a token.
 * Unlike most messages here, its fields default to null, and getType returns a literal name
 * instead of a constant.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.message.ImMessage;

/**
 * Login request, the first message on a new connection.
 */
public class ImLoginMessage extends ImMessage {

    private String appKey;
    private String appSource;
    private String appVersion;
    private String identify;
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getType() {
        // MessageWrapper writes getType into the json "type" property it sends, so changing this
        // literal changes what the server receives.
        return "ImLoginMessage";
    }

    @Override
    public String toString() {
        return "ImLoginMessage{appKey=" + appKey + ", appSource=" + appSource + ", appVersion=" + appVersion + ", identify=" + identify + ", token=" + token + "} " + super.toString();
    }
}

/*
 * Base type for every decoded IM message: subclasses report their wire type through getType, while
 * the sender id, target type and extra info kept here are filled by the parser after a subclass is
 * deserialized.
 */
package com.miroro.imclient.message;

public abstract class ImMessage {
    public abstract String getType();

    private String imClientId = "";

    private String unSupportTips = "";

    private String extraInfo = "";

    /**
     * Defaults to 0, which matches neither the personal (1) nor the group (2) target code.
     */
    private int targetType = 0;

    public String getImClientId() {
        return imClientId;
    }

    public void setImClientId(String imClientId) {
        this.imClientId = imClientId;
    }

    public String getUnSupportTips() {
        return unSupportTips;
    }

    public void setUnSupportTips(String unSupportTips) {
        this.unSupportTips = unSupportTips;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * A null argument is stored as an empty string, so getExtraInfo never returns null.
     */
    public void setExtraInfo(String extraInfo) {
        if (extraInfo == null) {
            extraInfo = "";
        }
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "ImMessage [imClientId=" + imClientId + ", unSupportTips=" + unSupportTips + ", extraInfo=" + extraInfo
                + ", targetType=" + targetType
                + "]";
    }

}

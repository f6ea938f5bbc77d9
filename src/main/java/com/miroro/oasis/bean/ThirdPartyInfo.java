/*
 * There is no constructor taking values, so an instance is filled through its setters. source and
 * openId can be read back, but unionId and accessToken have setters only.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * The third-party account a login came with.
 */
public class ThirdPartyInfo implements Serializable {
    private int source;
    private String openId;
    private String unionId;
    private String accessToken;

    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public void setUnionId(String unionId) { this.unionId = unionId; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}

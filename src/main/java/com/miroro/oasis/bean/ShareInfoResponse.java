/*
 * Read-only response pairing a ShareInfo from the constants package with a key string. It has no
 * setters, and toString prints both values, quoting the key.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.constants.ShareInfo;

public class ShareInfoResponse {
    private ShareInfo shareInfo;
    private String key;

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ShareInfoResponse{" +
                "shareInfo=" + shareInfo +
                ", key='" + key + '\'' +
                '}';
    }
}

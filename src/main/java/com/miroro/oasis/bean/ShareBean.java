/*
 * Serializable share request pairing an integer type with a target key string, both read and set
 * through plain accessors.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

public class ShareBean implements Serializable{
    private int type;
    private String targetKey;

    public int getType() {
        return type;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}

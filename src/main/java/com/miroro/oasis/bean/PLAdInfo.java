/*
 * Ad descriptor pairing an integer category with a target key string, both set and read freely
 * with no checks.
 */
package com.miroro.oasis.bean;

public class PLAdInfo {

    private int category;
    private String targetKey;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}

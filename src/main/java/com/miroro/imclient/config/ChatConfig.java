/*
 * Mutable pair of an integer type (default 1) and a string value (default "0"), with a toString
 * that prints both fields.
 */
package com.miroro.imclient.config;

public class ChatConfig {

    private int type = 1;
    private String value = "0";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChatConfig{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }
}

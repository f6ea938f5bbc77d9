/*
 * Server notice of logout with a code and a message. It has the same shape as the login reply but
 * its own literal type name.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.message.ImMessage;

/**
 * Server notice that this client is logged out.
 */
public class ImLogoutMessage extends ImMessage {

    /**
     * Code starts at zero and message at null; neither setter checks what it stores.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getType() {
        return "ImLogoutMessage";
    }

    @Override
    public String toString() {
        return "ImLogoutMessage{code=" + code + ", message=" + message + "} " + super.toString();
    }
}

/*
 * Server's answer to a login, holding a numeric result code and a message text. Both are filled by
 * setters, and getType gives a literal name.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.message.ImMessage;

/**
 * Server reply to a login; code 0 means logged in.
 */
public class ImLoginReplyMessage extends ImMessage {

    private int code;
    /**
     * Null until set, so toString prints message=null for a reply that has no text.
     */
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
        return "ImLoginReplyMessage";
    }

    @Override
    public String toString() {
        return "ImLoginReplyMessage{code=" + code + ", message=" + message + "} " + super.toString();
    }
}

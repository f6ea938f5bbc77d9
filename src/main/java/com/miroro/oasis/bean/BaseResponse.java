package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * Envelope of every API answer: code 0 means success, message tells why otherwise.
 */
public class BaseResponse implements Serializable {
    private int code;
    private String message;

    public int getCode() { return code; }
    public String getMessage() { return message; }
}

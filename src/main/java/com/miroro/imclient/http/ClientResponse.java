/*
 * Holds a parsed server reply as a numeric code, a message and a typed payload, with code 0
 * meaning success.
 */
package com.miroro.imclient.http;

public class ClientResponse<T> {
    private int code = 0;
    private String message = "";
    private T data = null;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Because code starts at 0, a response whose code was never set also counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ClientResponse [code=" + code + ", message=" + message
                + ", data=" + data + "]";
    }
}

/*
 * Generic holder of a code, a message and data, with a shared NULL instance whose code is -2.
 */
package com.miroro.oasis.bean;

import com.miroro.zues.utils.JsonUtils;

public abstract class WebBean<T> {
    public static WebBean NULL=new WebBean(){};
    static {
        NULL.code=-2;
    }
    public int code;
    public String message;
    public T data;

    /**
     * Renders data through JsonUtils.toJson rather than through its toString.
     */
    public String string() {
        return "WebBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + JsonUtils.toJson(data) +
                '}';
    }
}

/*
 * Receives a raw reply body, or a status code and error text.
 */
package com.miroro.imclient.http;

public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(int code, String errorMessage);
}

/*
 * Performs GET and POST requests for a full URL and parameter map, reporting through HttpCallback.
 */
package com.miroro.imclient.http;

import java.util.Map;

public interface HttpExecutor {

    void get(String url, Map<String, Object> params, HttpCallback callback);

    void post(String url, Map<String, Object> params, HttpCallback callback);
}

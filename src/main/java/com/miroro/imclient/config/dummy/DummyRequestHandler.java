/*
 * Default HTTP executor that sends nothing: get and post ignore URL and params and at once, on the
 * calling thread, pass onSuccess a fixed JSON body with code 600 and null data.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.HttpExecutor;

import java.util.Map;

public class DummyRequestHandler implements HttpExecutor {

    @Override
    public void get(String url, Map<String, Object> params, HttpCallback callback) {
        callback.onSuccess("\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
    }

    @Override
    public void post(String url, Map<String, Object> params, HttpCallback callback) {
        callback.onSuccess("\n" +
                "{\"code\":600,\"message\":\"访问失败了\",\"data\":null}");
    }

}

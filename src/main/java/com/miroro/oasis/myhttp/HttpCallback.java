package com.miroro.oasis.myhttp;

import org.json.JSONObject;

/**
 * Answer of one MyHttpManager request. onSuccess gets the body as text and as parsed JSON (the whole
 * answer, "data" included) when the answer's code is 0, onError the code and message otherwise
 * (-1 when the request itself failed). onFinish follows either one.
 */
public interface HttpCallback {
    void onSuccess(String response, JSONObject result);

    void onError(int errno, String errmsg);

    void onFinish();

    /**
     * Whether the answer is still wanted; when not, none of the methods above is called.
     */
    default boolean isActive() {
        return true;
    }
}

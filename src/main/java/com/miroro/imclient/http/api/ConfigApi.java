/*
 * Reads and writes chat configuration entries through ApiClient. The list reply's data is a JSON
 * array that TypedValueMapper turns into ChatConfig objects. A write sends one entry's type and
 * value by POST and reports only success or the server's error.
 */
package com.miroro.imclient.http.api;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.config.ChatConfig;
import com.miroro.imclient.http.ApiClient;
import com.miroro.imclient.http.ClientResponse;
import com.miroro.imclient.http.CompletionCallback;
import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.ResultCallback;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.message.mapper.ResponseParser;
import com.miroro.imclient.message.mapper.TypedValueMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigApi {

    public static void getConfigList(final ResultCallback<List<ChatConfig>> callback) {
        ApiClient.get("/api/chat/config/list.htm", null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // Parsed as an array, unlike the write reply here, which is parsed as an object.
                ClientResponse<JsonArray> clientResponse = ResponseParser.parseArray(response);
                if (clientResponse.isSuccess()) {
                    List<ChatConfig> configList = TypedValueMapper.parseValues(clientResponse.getData());
                    callback.onSuccess(configList);
                } else {
                    callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }

    /**
     * config is dereferenced directly, so it must be non-null; only its type and value are sent.
     */
    public static void setConfig(ChatConfig config, final CompletionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", config.getType());
        params.put("value", config.getValue());
        // Goes through ApiClient.post, so a timestamp GET precedes this write.
        ApiClient.post("/api/chat/config/set-up.htm", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Transport failures keep the handler's code and message.
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }
}

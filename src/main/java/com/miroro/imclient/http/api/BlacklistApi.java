/*
 * Fetches, adds and removes blacklist entries through ApiClient and turns raw replies into typed
 * callbacks. Each reply body is parsed by ResponseParser. A zero code counts as success; a
 * non-zero code becomes an ErrorResponse with the server's code and message, and a transport
 * failure becomes an ErrorResponse with the handler's code and text. Adds and removes go through
 * post, so they wait on the timestamp request first.
 */
package com.miroro.imclient.http.api;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.http.ApiClient;
import com.miroro.imclient.http.ClientResponse;
import com.miroro.imclient.http.CompletionCallback;
import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.ResultCallback;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.mapper.ResponseParser;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistApi {

    /**
     * Sends no parameters of its own; the user list is read from the data object by UserMapper.
     */
    public static void getBlacklist(final ResultCallback<List<ImUser>> callback) {
        ApiClient.get("/api/chat/blacklist/list.htm", null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    List<ImUser> friendList = UserMapper.parseUserList(clientResponse.getData());
                    callback.onSuccess(friendList);
                } else {
                    // Reached when the HTTP call worked but the server reported a non-zero code.
                    callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // The handler's status code and message pass through unchanged.
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }

    /**
     * The uid is sent as "blackUid". Success carries no payload, so any data in the reply is
     * ignored.
     */
    public static void addToBlacklist(long uid, final CompletionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("blackUid", uid);
        ApiClient.post("/api/chat/blacklist/add.htm", params, new HttpCallback() {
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
                // Transport errors reach the caller as an ErrorResponse without parsing any body.
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }

    /**
     * Same request shape as addToBlacklist, sent to the remove endpoint.
     */
    public static void removeFromBlacklist(long uid, final CompletionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("blackUid", uid);
        ApiClient.post("/api/chat/blacklist/remove.htm", params, new HttpCallback() {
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
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }
}

/*
 * Loads a user's profile card and a user's configuration object through ApiClient GET requests
 * keyed by "uid". The card call maps the "user" member of the reply's data to ImUser. The config
 * call hands the data object back unmapped for the caller to read.
 */
package com.miroro.imclient.http.api;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.http.ApiClient;
import com.miroro.imclient.http.ClientResponse;
import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.ResultCallback;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.mapper.ResponseParser;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

import java.util.HashMap;
import java.util.Map;

public class UserApi {
    //获取用户资料
    public static void getUserCard(long userId, final ResultCallback<ImUser> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        ApiClient.get("/api/user/profile/card?", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    ImJsonObject jsonObject = clientResponse.getData();
                    // If the reply succeeds but has no "user" member, the failure carries the
                    // reply's own code, which is 0 here, and its message.
                    if (jsonObject.has("user")) {
                        ImUser user = UserMapper.parseUser(jsonObject.getJsonObject("user"));
                        callback.onSuccess(user);
                    } else {
                        callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                    }
                } else {
                    // Non-zero server codes pass through with the server's message.
                    callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Transport failures keep the handler's code and text.
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }
//拉取用户的所有配置项
    public static void getUserConfig(long userId, final ResultCallback<ImJsonObject> callback) {
        // Same "uid" parameter as getUserCard, sent to the config endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        ApiClient.get("/api/user/get-config.htm", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    // The raw data object is returned, so reading its keys is left to the caller.
                    callback.onSuccess(clientResponse.getData());
                } else {
                    callback.onFailure(new ErrorResponse(clientResponse.getCode(), clientResponse.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // As above, transport errors skip body parsing entirely.
                callback.onFailure(new ErrorResponse(code, errorMessage));
            }
        });
    }
}

/*
 * Fetches mutually subscribed users and the disturb list, and switches the disturb setting for a
 * user, all through ApiClient. Replies are parsed as JSON objects. A zero code yields mapped
 * users, a wrapped page or a bare success, while any other code or a transport failure becomes an
 * ErrorResponse. Enabling and disabling post to the same endpoint and differ only in the boolean
 * "action" parameter.
 */
package com.miroro.imclient.http.api;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.http.ApiClient;
import com.miroro.imclient.http.ClientResponse;
import com.miroro.imclient.http.CompletionCallback;
import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.ResultCallback;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.category.FlowWrapper;
import com.miroro.imclient.message.mapper.FlowWrapperMapper;
import com.miroro.imclient.message.mapper.ResponseParser;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisturbApi {
    public static void getMutualSubscribeList(final ResultCallback<List<ImUser>> callback) {
        Map<String, Object> params = new HashMap<>();
        // A page size of 1000 is requested and only that one page is fetched; no breakpoint is
        // sent.
        params.put("pageSize", 1000);
        ApiClient.get("api/subscriber/mutual-subscribe-list?", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    // The list is read from the data object by UserMapper, as in the blacklist
                    // fetch.
                    List<ImUser> userList = UserMapper.parseUserList(clientResponse.getData());
                    callback.onSuccess(userList);

                } else {
                    // A non-zero server code reaches the caller with the server's message.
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

    /**
     * breakPoint is sent unchanged as "breakpoint", alongside a page size of 1000.
     */
    public static void getDisturbList(String breakPoint,final ResultCallback<FlowWrapper<ImUser>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("breakpoint", breakPoint);
        params.put("pageSize", 1000);
        ApiClient.get("/api/friend/chat/config/disturb/get-list.htm", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ClientResponse<ImJsonObject> clientResponse = ResponseParser.parseObject(response);
                if (clientResponse.isSuccess()) {
                    // Two steps: FlowWrapperMapper reads the wrapper from the data object, then
                    // UserMapper turns it into a wrapper of ImUser.
                    FlowWrapper<ImUser> flowWrapper= UserMapper.parseUserWrapper(FlowWrapperMapper.parseFlowWrapper(clientResponse.getData()));
                    callback.onSuccess(flowWrapper);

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
     * Sends "action" as true. disableDisturb sends false to the same path, so the flag alone tells
     * the server which way to switch.
     */
    public static void enableDisturb(String uid, final CompletionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("action",true);
        // Posted via ApiClient.post, so the timestamp GET runs first.
        ApiClient.post("/api/chat-message/disturb", params, new HttpCallback() {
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

    /**
     * Mirror of enableDisturb with "action" false.
     */
    public static void disableDisturb(String uid, final CompletionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("action",false);
        ApiClient.post("/api/chat-message/disturb", params, new HttpCallback() {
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

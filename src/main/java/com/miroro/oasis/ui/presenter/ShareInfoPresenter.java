/*
 * Fetches share information for a game room or a timeline item, and reports share results and room
 * invitations, passing each reply to the view with the caller's tag. Both fetch methods read the
 * reply's "data" field and parse it into a ShareInfoResponse. If data is absent, the JSONException
 * is caught and the view gets onError -2, with the raw response as the message. The other two
 * methods forward the raw JSON result unchanged.
 */
package com.miroro.oasis.ui.presenter;

import com.miroro.oasis.bean.ShareInfoResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BasePresenter;
import com.miroro.oasis.ui.base.BaseView;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoPresenter extends BasePresenter {

    public ShareInfoPresenter(BaseView baseView) {
        this.view = baseView;
    }

    /**
     * type, engineId and engineRoomId are passed to shareGameRoom unchanged.
     */
    public void fetchShareInfo(final String tag, int type, int engineId, long engineRoomId) {
        MyHttpManager.getInstance().shareGameRoom(type, engineId, engineRoomId, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                try {
                    // getString yields the JSON text of the data object, which fromJsonSafe then
                    // parses.
                    ShareInfoResponse shareInfoResponse = JsonUtils.fromJsonSafe(result.getString("data"), ShareInfoResponse.class);
                    view.onMessage(tag, shareInfoResponse);
                } catch (JSONException je) {
                    je.printStackTrace();
                    // The message is the raw response body rather than a fixed text, so the error
                    // carries exactly what the server sent.
                    view.onError(tag, -2, response);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same parsing as fetchShareInfo, but it requests timeline share data by type and id.
     */
    public void fetchShareInfoById(final String tag, int type, long id) {
        MyHttpManager.getInstance().shareTimelineH5(type, id, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                try {
                    ShareInfoResponse shareInfoResponse = JsonUtils.fromJsonSafe(result.getString("data"), ShareInfoResponse.class);
                    view.onMessage(tag, shareInfoResponse);
                } catch (JSONException je) {
                    je.printStackTrace();
                    view.onError(tag, -2, response);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Reports a completed share identified by key; the view receives the raw JSON reply.
     */
    public void reportShareSuccess(final String tag, String key) {
        MyHttpManager.getInstance().shareOnSuccess(key, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the room ID and the invited user's uid to inviteToRoom.
     */
    public void inviteToRoom(final String tag, long roomId, long uid) {
        MyHttpManager.getInstance().inviteToRoom(roomId, uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // The raw JSON result is forwarded unparsed, as in reportShareSuccess.
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

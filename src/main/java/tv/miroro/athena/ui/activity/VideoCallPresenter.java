/*
 * Sends link-up requests for a single call id through ImApi. The constructor stores the id.
 * requestVideoCall agrees to the link-up with a JSON content string built from the current user's
 * video call type. cancelVideoCall cancels the link-up for the same id. In both calls, each method
 * of the anonymous ApiCallback returns without acting.
 */
package tv.miroro.athena.ui.activity;

import android.support.annotation.Nullable;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class VideoCallPresenter extends ValueHolder<VideoCallActivity> {

    /**
     * This is the id that both agreeLinkup and cancelLinkup receive; it is set only in the
     * constructor.
     */
    private long callId;

    public VideoCallPresenter(long callId) {
        this.callId = callId;
    }

    public void requestVideoCall() {
        int type = ChatSessionManager.getUserInfo().videoCallType;
        // The content is built by string concatenation, so type 2 gives {"VideoCallType":2}; the
        // value is an int, so it needs no quoting or escaping.
        String content = "{\"VideoCallType\":" + type + "}";
        ImApi.agreeLinkup(callId, content, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                return;
            }

            @Override
            public void onStart() {
                return;
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                return;
            }
        });
    }

    public void cancelVideoCall() {
        // Cancels the link-up with the same call id given to the constructor.
        ImApi.cancelLinkup(callId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                return;
            }

            @Override
            public void onStart() {
                return;
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                return;
            }
        });
    }
}

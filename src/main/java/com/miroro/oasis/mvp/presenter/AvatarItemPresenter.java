/*
 * Handles chat screenshot sharing: it fetches a share key for a platform, reports a finished
 * share, and sends an uploaded image to another user as a chat message.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.ChatContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class AvatarItemPresenter extends ChatContract.Presenter {
    @Override
    public void requestShareKey(final int platform) {
        MyHttpManager.getInstance().shareScreenshot(platform, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                // The key reaches the view only when the response has a data object. A missing
                // "key" field arrives as the empty string that optString returns.
                JSONObject jo = object.optJSONObject("data");
                if (jo != null) {
                    view.showShareKey(platform, jo.optString("key"));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void reportShareSuccess(String key) {
        // The report's result is ignored both ways, so the user sees nothing whether it succeeds
        // or fails.
        MyHttpManager.getInstance().shareOnSuccess(key, new ApiResponseHandler(this) {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(String res, JSONObject object) {

            }
        });
    }

    @Override
    public void sendChatImage(long userId, String url, long size, final String shareKey) {
        // Sends the uploaded photo at url to userId. On success the share key goes back to the
        // view's showSharedToFriend. Failures toast the server message.
        MyHttpManager.getInstance().sendChatImage(userId, url, size, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                view.showSharedToFriend(shareKey);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }
}

/*
 * Loads one page of challenge tags and hands the parsed list to the view, and sends the user's
 * chosen tags as one comma-separated id string. Failures show the server's message as a toast.
 * Both handlers are ApiResponseHandlers bound to this presenter, so no answer reaches a detached
 * view.
 */
package com.miroro.oasis.mvp.presenter;

import android.text.TextUtils;

import com.miroro.oasis.bean.GetSoulTortureChallengeTagListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.SoulTortureTagContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the soul torture challenge's tag picker: loads the tags page by page and saves the
 * picked ones.
 */
public class SoulTortureTagPresenter extends SoulTortureTagContract.Presenter {

    @Override
    public void loadTagList(int size, String breakpoint) {
        MyHttpManager.getInstance().getSoulChallengeTags(size, breakpoint, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Parses the whole body rather than its data field, because the response type
                // holds data itself.
                GetSoulTortureChallengeTagListResponse tags = JsonUtils.fromJson(response, GetSoulTortureChallengeTagListResponse.class);
                if (tags != null && tags.getData() != null) {
                    view.showTagList(tags.getData());
                } else {
                    // A body that does not parse into tags goes to this handler's own onError with
                    // code 0 and a fixed message, which shows it as a toast.
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void setTagList(List<GetSoulTortureChallengeTagListResponse.Tag> tags) {
        // Ids are sent as text joined by commas. Tags with ids 3 and 8 give "3,8", and an empty
        // list sends an empty string.
        List<String> ids = new ArrayList<>();
        for (GetSoulTortureChallengeTagListResponse.Tag tag : tags) {
            ids.add(String.valueOf(tag.getId()));
        }
        MyHttpManager.getInstance().setSoulChallengeTags(TextUtils.join(",", ids), new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                view.onTagsSetSuccess();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}

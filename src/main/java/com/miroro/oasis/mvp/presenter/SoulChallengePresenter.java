/*
 * Loads a paged list of challenge timeline entries and lets the user like, unlike and comment on
 * them with text or audio. Each action calls the HTTP manager with an ApiResponseHandler tied to
 * this presenter and, on success, calls one matching view method. Every server failure becomes a
 * toast, and a list that fails to parse goes to onError with code 0.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.GetSoulChallengeDynamicListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicListContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class SoulChallengePresenter extends DynamicListContract.Presenter {


    @Override
    public void loadDynamicList(String breakpoint,int type) {
        // breakpoint and type go to the server unchanged. The view receives the items plus the
        // next breakpoint to pass to the following call.
        MyHttpManager.getInstance().getGameTimelineList(breakpoint,type, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                GetSoulChallengeDynamicListResponse response = JsonUtils.fromJson(result, GetSoulChallengeDynamicListResponse.class);
                if (response != null && response.getData() != null) {
                    view.showDynamicList(response.getData().getItems(),response.getData().getBreakpoint());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void unlikeDynamic(long challengeId) {
        MyHttpManager.getInstance().cancelAdmireTimeline(challengeId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // The int in "data" is passed to the view, or 0 when it is missing or not a
                // number.
                view.showUnliked(json.optInt("data",0));
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void likeDynamic(long challengeId) {
        MyHttpManager.getInstance().admireTimeline(challengeId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // Same default as unlikeDynamic: a missing "data" reaches the view as 0.
                view.showLiked(json.optInt("data",0));
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void addAudioComment(long challengeId, String audioUrl, int seconds) {
        // audioUrl and seconds are forwarded unchanged. The response body is not read; the view
        // only gets a signal that the comment was added.
        MyHttpManager.getInstance().addAudioComment(challengeId, audioUrl, seconds, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.showAudioCommentAdded();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void addTextComment(long challengeId, String content) {
        // As with addAudioComment, only a success signal reaches the view and the response body is
        // ignored.
        MyHttpManager.getInstance().addTextComment(challengeId, content, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.showTextCommentAdded();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

}

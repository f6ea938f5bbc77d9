package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.GetSoulChallengeDynamicListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicListContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Presenter for the challenge dynamic list. Every failed request is shown as a toast with the
 * server message.
 */
public class SoulChallengePresenter extends DynamicListContract.Presenter {


    @Override
    public void loadDynamicTag(String uid,int page) {
        MyHttpManager.getInstance().getGameTimelineList(uid,page, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                GetSoulChallengeDynamicListResponse response = JsonUtils.fromJson(result, GetSoulChallengeDynamicListResponse.class);
                if (response != null && response.getData() != null) {
                    // Items and breakpoint are passed to the view together.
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
    public void refreshDynamic(long tid) {
        MyHttpManager.getInstance().cancelAdmireTimeline(tid, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // optInt defaults to 0, so a missing or non-numeric "data" shows as 0.
                view.showDynamicCount(json.optInt("data",0));
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void loadDynamicList(long aid) {
        MyHttpManager.getInstance().admireTimeline(aid, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // Same default as refreshDynamic: a missing "data" reaches the view as 0.
                view.showDynamicListError(json.optInt("data",0));
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void loadDynamicPage(long challengeId, String audioUrl, int seconds) {
        MyHttpManager.getInstance().addAudioComment(challengeId, audioUrl, seconds, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // The response body is ignored. Only the fact of success reaches the view.
                view.hideDynamicList();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void searchDynamic(long cmd, String title) {
        MyHttpManager.getInstance().addTextComment(cmd, title, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // The response body is ignored. Only the fact of success reaches the view.
                view.showDynamicEmpty();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

}

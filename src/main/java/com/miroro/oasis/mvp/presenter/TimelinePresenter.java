/*
 * Runs the actions on a timeline feed (subscribe, unsubscribe, delete, like, unlike) and loads one
 * user's timeline page. Each action shows loading and sends its request with an ApiResponseHandler
 * tied to this presenter. It hides loading on success and on failure, then either tells the view
 * which row changed through pos or shows the error as a toast. The feed loader shows no loading
 * and drops any response it cannot read.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.TimeLineFeedContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class TimelinePresenter extends TimeLineFeedContract.Presenter {

    @Override
    public void subscribeUser(long id, int pos) {
        view.showLoading();
        // pos is not sent to the server; it only tells the view which row to update once the
        // request succeeds.
        MyHttpManager.getInstance().subscribeUser(id, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                view.showSubscribed(pos);
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void unsubscribeUser(long id, int pos) {
        view.showLoading();
        MyHttpManager.getInstance().unsubscribeUser(id, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                view.showUnsubscribed(pos);
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void deleteTimeline(long id, int pos) {
        view.showLoading();
        // The view is told to remove the row at pos only after the server confirms the removal,
        // not before the request.
        MyHttpManager.getInstance().removeTimeline(id, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                view.showFeedRemoved(pos);
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void likeTimeline(long id, int pos) {
        view.showLoading();
        // The long in "data" goes to the view with pos; a missing or non-numeric value arrives as
        // 0.
        MyHttpManager.getInstance().admireTimeline(id, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                view.showLiked(pos, json.optLong("data"));
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void unlikeTimeline(long id,int pos) {
        view.showLoading();
        MyHttpManager.getInstance().cancelAdmireTimeline(id, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                // Same shape as likeTimeline: the long in "data", or 0 if absent, goes to
                // the view with pos.
                view.showUnliked(pos, json.optLong("data"));
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void loadTimeLineFeedBy(long userid,int size,String breakpoint) {
        // userid, size and breakpoint choose whose timeline is fetched and which page of it.
        MyHttpManager.getInstance().getTimelineList(userid,size, breakpoint, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // Each missing piece ends the callback silently, with no onError and no view call:
                // no "data", a "data" that is not an object, or no "timelineItems".
                if (json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    if (data.has("timelineItems")){
                        // optString turns the nested value back into text so it can be parsed as
                        // TimeLines. A null parse result is also dropped.
                        TimeLines timeLines = JsonUtils.fromJson(data.optString("timelineItems"), TimeLines.class);
                        if (timeLines != null) {
                            view.showTimeLine(timeLines);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

}

/*
 * Runs a topic's timeline screen. It loads the topic with its posts, and it follows, unfollows,
 * deletes, likes or unlikes items picked by their list position. Each action shows the loading
 * indicator and sends one request. On success it hides the indicator and hands the position back
 * so the view can update that one item; the position itself is never sent. Request errors hide the
 * indicator and show the message as a toast.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.TopicDynamicsResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.TimeLineContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class TopicDynamicsPresenter extends TimeLineContract.Presenter {
    @Override
    public void loadTopicDynamics(long topicId, int size, String cursor) {
        MyHttpManager.getInstance().getTopicPopular(topicId, size, cursor, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                TopicDynamicsResponse response = JsonUtils.fromJson(result, TopicDynamicsResponse.class);
                if (response != null && response.getData() != null) {
                    // Both view calls come from the same reply: the topic header first, then the
                    // list from getFlow.
                    view.showTopic(response.getData().getTopic());
                    view.showTimeLines(response.getData().getFlow());
                } else {
                    onFailure(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed load only shows a toast; unlike loadPopularTimeline, the view gets no
                // empty state here.
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void followUser(long userId, int position) {
        view.showLoading();
        // Subscribes to the user, then reports the subscription for the given position.
        MyHttpManager.getInstance().subscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // The position only goes back to the view; the request carries just the user id.
                view.showSubscribed(position);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the view is not told the position, so the row keeps whatever follow
                // state it showed before.
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unfollowUser(long userId, int position) {
        view.showLoading();
        // Unsubscribes from the user, then reports the unsubscription for the given position.
        MyHttpManager.getInstance().unsubscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showUnsubscribed(position);
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void deleteDynamic(long timelineId, int position) {
        view.showLoading();
        // Removes the timeline, then reports the position through showTimeLineDeleted.
        MyHttpManager.getInstance().removeTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // The view gets only the position; the removed timeline id is not passed back.
                view.showTimeLineDeleted(position);
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void likeDynamic(long timelineId, int position) {
        view.showLoading();
        MyHttpManager.getInstance().admireTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // The number in the reply's "data" field goes to showLiked with the position;
                // optLong gives 0 when that field is missing.
                view.showLiked(position, data.optLong("data"));
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unlikeDynamic(long timelineId, int position) {
        view.showLoading();
        // Cancels the admire, then passes the returned number to showUnliked; it is 0 if
        // "data" is absent.
        MyHttpManager.getInstance().cancelAdmireTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showUnliked(position, data.optLong("data"));
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}

/*
 * Handles actions on single rows of a timeline list: following or unfollowing a row's author,
 * deleting a row, and liking or unliking it. Every method follows the same pattern. It shows the
 * loading indicator, sends one MyHttpManager request through an ApiResponseHandler bound to this
 * presenter, and hides the indicator on either outcome. Failures toast the server message. The
 * position argument is never sent to the server; the callback captures it and passes it to the
 * matching show...Result call.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.LikeContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class DynamicItemPresenter extends LikeContract.Presenter {

    @Override
    public void follow(long userId, final int position) {
        view.showLoading();
        // Sends subscribeUser with userId. Success reports showFollowResult for the row.
        MyHttpManager.getInstance().subscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showFollowResult(position);
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unfollow(long userId, final int position) {
        view.showLoading();
        // Mirrors follow with unsubscribeUser; the response body is not read.
        MyHttpManager.getInstance().unsubscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showUnfollowResult(position);
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void deleteDynamic(long timelineId, final int position) {
        view.showLoading();
        // Sends removeTimeline with timelineId. Success reports showDeleteResult.
        MyHttpManager.getInstance().removeTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // timelineId is not returned; only position reaches showDeleteResult.
                view.showDeleteResult(position);
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void like(long timelineId, final int position) {
        view.showLoading();
        MyHttpManager.getInstance().admireTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // optLong turns a missing or non-numeric "data" value into 0, so showLikeResult
                // can receive 0 as well as the server's number; for example {"data": 5} gives
                // (position, 5).
                view.showLikeResult(position, data.optLong("data"));
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unlike(long timelineId, final int position) {
        view.showLoading();
        MyHttpManager.getInstance().cancelAdmireTimeline(timelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // Reads "data" the same way as like and passes it with the row position.
                view.showUnlikeResult(position, data.optLong("data"));
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

}

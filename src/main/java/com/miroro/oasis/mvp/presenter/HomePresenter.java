/*
 * Feeds the home find screen with the main page info, a page of popular timeline posts, the
 * notification count, and a quick match that returns a room to enter. Each method sends one
 * request, parses the reply, and passes the data to a matching view call. Request errors are shown
 * as a toast. Only quickMatch shows the loading indicator.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.GetDynamicListResponse;
import com.miroro.oasis.bean.DynamicBeans.GetFindMainInfoResponse;
import com.miroro.oasis.bean.NewNotificationResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.FindMainContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class HomePresenter extends FindMainContract.Presenter {
    @Override
    public void refreshFindMain() {
        // No loading indicator is shown. The parsed data goes to showFindMain, and a reply without
        // data goes to onFailure with code 0.
        MyHttpManager.getInstance().getTimelineIndex(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                GetFindMainInfoResponse response = JsonUtils.fromJson(result, GetFindMainInfoResponse.class);
                if (response != null && response.getData() != null) {
                    view.showFindMain(response.getData());
                } else {
                    onFailure(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void quickMatch(int gameId) {
        view.showLoading();
        MyHttpManager.getInstance().quickMatch(gameId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // The room id is read from the "data" field. optLong gives 0 when the field is
                // missing or not a number, so 0 counts as a failed reply; {"data":123} calls
                // enterGame(gameId, 123).
                long roomId = data.optLong("data");
                if (roomId == 0) {
                    onFailure(0, "解析数据失败");
                    return;
                }
                // The gameId passed in is sent back to the view unchanged, together with the room
                // the server picked.
                view.enterGame(gameId, roomId);
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void loadPopularTimeline(int type, String breakpoint) {
        // type and breakpoint are passed on unchanged to select which page comes back.
        MyHttpManager.getInstance().getPopularTimeline(type, breakpoint, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                GetDynamicListResponse response = JsonUtils.fromJson(result, GetDynamicListResponse.class);
                if (response != null && response.getData() != null) {
                    view.showFindTimeLines(response.getData());
                } else {
                    onFailure(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.show(view.getContext(), message);
                // Unlike the other failures in this class, a failed timeline load also switches
                // the view to its empty state after the toast.
                view.showFindMainEmpty();
            }
        });
    }

    @Override
    public void loadNotificationCount() {
        // Reads the notification count and passes it to showNotificationCount; a reply that cannot be
        // parsed goes to the failure path with code 0.
        MyHttpManager.getInstance().getNotifications(1, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                NewNotificationResponse response = JsonUtils.fromJson(result, NewNotificationResponse.class);
                if (response != null && response.getData() != null) {
                    view.showNotificationCount(response.getData().getCount());
                } else {
                    onFailure(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}

/*
 * Drives the home page. It loads the index (banners, nav items, quest frame and any game to
 * continue), runs quick match, and fetches the balance and two notification counts. loadNavItems
 * is the one call that fills the fields read back by getNavItems and getQuestFrame, and loadBanner
 * reuses it. Most requests use an ApiResponseHandler tied to this presenter, with parse failures
 * sent to onError with code 0.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.HomeNavItemBean;
import com.miroro.oasis.bean.HomePageResponse;
import com.miroro.oasis.bean.NewNotificationResponse;
import com.miroro.oasis.bean.UserProfileCardResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.HomePageContract;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Presenter for the home page. It keeps the last parsed nav items and quest frame so the view can
 * read them back through getNavItems and getQuestFrame after loadNavItems succeeds.
 */
public class HomePresenter2 extends HomePageContract.Presenter {
    /**
     * Holds the nav items as the string produced by JsonUtils.toJson2, not as a list. It stays
     * null until loadNavItems first succeeds.
     */
    private String navItems;
    /**
     * Replaced on each successful loadNavItems with whatever the response holds, which can be
     * null.
     */
    private HomeNavItemBean questFrame;

    @Override
    public void loadNavItems() {
        MyHttpManager.getInstance().getIndex(new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                HomePageResponse response = JsonUtils.fromJson(result, HomePageResponse.class);
                if (response != null && response.getData() != null) {
                    // Only a positive room id in continueInfo triggers the continue handling; a
                    // missing continueInfo or a room id of 0 skips it.
                    if (response.getData().getContinueInfo() != null && response.getData().getContinueInfo().getRoomId() > 0) {
                        // If the game id fails StoragePaths.isSupportedGame, only the toast is shown and
                        // the continue tips are skipped. navItems, questFrame and the home page are
                        // still updated below for this response.
                        if (!StoragePaths.isSupportedGame(response.getData().getContinueInfo().getGameId())) {
                            ToastUtils.show(view.getContext(), view.getContext().getString(R.string.game_not_support_tip));
                        } else {
                            view.showGameContinueTips(response.getData().getContinueInfo().getRoomId());
                        }
                    }
                    // Both fields are written before showHomePage, so a view that reads
                    // getNavItems or getQuestFrame from showHomePage sees this response's values.
                    navItems = JsonUtils.toJson2(response.getData().getNavItems());
                    questFrame = response.getData().getQuestFrame();
                    view.showHomePage(response);
                    view.showBanners(response.getData().getBanners());
                } else {
                    onError(0, "解析数据出错");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void loadBanner() {
        // loadBanner reloads the whole index, so banners, nav items, quest frame and continue
        // handling all refresh together.
        loadNavItems();
    }

    @Override
    public void quickMatch(final int gameId) {
        view.showLoading();
        MyHttpManager.getInstance().quickMatch(gameId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // hideLoading comes before the id check, so the loading view also closes when the
                // room id is missing.
                view.hideLoading();
                // optLong yields 0 when "data" is missing or not a number, and 0 is treated as a
                // failed match. For example, data 1234 enters room 1234 with the requested gameId.
                long roomId = json.optLong("data");
                if (roomId == 0) {
                    onError(0, "解析数据失败");
                    return;
                }
                view.enterGame(gameId, roomId);
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void loadFeed(long roomId) {
        MyHttpManager.getInstance().fetchProfileCard(roomId, new HttpCallback() {
            @Override
            public void onSuccess(final String result, final JSONObject json) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public String getNavItems() {
        return navItems;
    }

    @Override
    public HomeNavItemBean getQuestFrame() {
        return questFrame;
    }

    @Override
    public void loadBalance(long uid) {
        // The uid goes to fetchProfileCard. point and coin from the parsed card go to
        // updateBalance, and a null body or null data goes to onError with code 0.
        MyHttpManager.getInstance().fetchProfileCard(uid, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                UserProfileCardResponse response = JsonUtils.fromJson(result, UserProfileCardResponse.class);
                if (response != null && response.getData() != null) {
                    view.updateBalance(response.getData().getPoint(), response.getData().getCoin());
                } else {
                    onError(0, "解析数据失败");
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    @Override
    public void loadCheckInCount() {
        // The type argument 101 here and 2 in loadFootPrintCount are the only differences in the
        // request. The two methods also report to different view methods.
        MyHttpManager.getInstance().getNotificationCount(101, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                NewNotificationResponse response = JsonUtils.fromJson(result, NewNotificationResponse.class);
                if (response != null && response.getData() != null) {
                    view.showCheckInCount(response.getData().getCount());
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
    public void loadFootPrintCount() {
        MyHttpManager.getInstance().getNotificationCount(2, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                NewNotificationResponse response = JsonUtils.fromJson(result, NewNotificationResponse.class);
                if (response != null && response.getData() != null) {
                    view.showFootPrintCount(response.getData().getCount());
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
}

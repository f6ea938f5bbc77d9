/*
 * Loads the user's pocket photos, videos and group photos, and buys props. The three loaders share
 * one pattern. They show loading and fetch a list, then hide loading on either outcome, refresh
 * the point and coin balance, and pass the pockets to that list's view method. Buying shows no
 * loading view and updates the balance from the purchase response.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.AvatarBeans.AvatarPropListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.AvatarPropContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class AvatarPropPresenter extends AvatarPropContract.Presenter {
    @Override
    public void loadPocketPhotos() {
        view.showLoading();
        // Loads into showPocketPhotos. loadPocketVideos uses showPocketVideos, and loadPocketGroupPhotos
        // uses showPocketGroupPhotos.
        MyHttpManager.getInstance().getPocketPhotos(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                // Loading is hidden before parsing, so both the parsed branch and the
                // parse-failure branch leave it hidden.
                view.hideLoading();
                AvatarPropListResponse response = JsonUtils.fromJson(res, AvatarPropListResponse.class);
                if (response != null && response.getData() != null) {
                    // The balance is refreshed from the same response before the list is shown.
                    view.updateBalance(response.getData().getPoint(), response.getData().getCoin());
                    view.showPocketPhotos(response.getData().getPockets());
                } else {
                    // A null response or null data is sent to onError with code 0 and a fixed
                    // message instead of the server's.
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void loadPocketVideos() {
        view.showLoading();
        // Same flow as loadPocketPhotos, with the result shown through showPocketVideos.
        MyHttpManager.getInstance().getPocketVideos(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                view.hideLoading();
                AvatarPropListResponse videosResponse = JsonUtils.fromJson(res, AvatarPropListResponse.class);
                if (videosResponse != null && videosResponse.getData() != null) {
                    view.updateBalance(videosResponse.getData().getPoint(), videosResponse .getData().getCoin());
                    view.showPocketVideos(videosResponse.getData().getPockets());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void loadPocketGroupPhotos() {
        view.showLoading();
        // Same flow as loadPocketPhotos, with the result shown through showPocketGroupPhotos.
        MyHttpManager.getInstance().getPocketGroupPhotos(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                view.hideLoading();
                AvatarPropListResponse groupPhotosResponse = JsonUtils.fromJson(res, AvatarPropListResponse.class);
                if (groupPhotosResponse != null && groupPhotosResponse.getData() != null) {
                    view.updateBalance(groupPhotosResponse.getData().getPoint(), groupPhotosResponse.getData().getCoin());
                    view.showPocketGroupPhotos(groupPhotosResponse.getData().getPockets());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void buyProp(long propId, final int totalNum) {
        // Buys one pocket prop by id. totalNum is not sent to the server and is only passed back
        // to showPropPurchased.
        MyHttpManager.getInstance().purchasePocket(propId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                JSONObject jo = object.optJSONObject("data");
                // The balance and purchase callbacks run only when data holds both "point" and
                // "coin". Otherwise a successful purchase updates nothing in the view.
                if (jo != null && jo.has("point") && jo.has("coin")) {
                    long point = jo.optLong("point");
                    long coin = jo.optLong("coin");
                    view.updateBalance(point, coin);
                    view.showPropPurchased(propId, totalNum);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Code 3 means too few coins and code 4 too few beans. Other codes show the server
                // message.
                if (errorCode == 3) {
                    view.showCoinNotEnough();
                } else if (errorCode == 4) {
                    view.showBeanNotEnough();
                } else {
                    ToastUtils.show(view.getContext(), errorMsg);
                }
            }
        });
    }
}

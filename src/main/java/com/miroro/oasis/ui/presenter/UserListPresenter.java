/*
 * Searches users by keyword and passes only the reply's item list to the view. The reply is parsed
 * from the raw response string, not the JSONObject. A parse that yields null, or a reply without
 * data, becomes onError with code -1.
 */
package com.miroro.oasis.ui.presenter;

import com.miroro.oasis.bean.UserListResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BasePresenter;
import com.miroro.oasis.ui.base.BaseView;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONObject;

public class UserListPresenter extends BasePresenter {

    public UserListPresenter(BaseView baseView) {
        this.view = baseView;
    }

    /**
     * keyword, version and cursor are forwarded unchanged to searchUser.
     */
    public void loadUserList(final String tag, String keyword, int version, String cursor) {
        MyHttpManager.getInstance().searchUser(keyword, version, cursor, new HttpCallback() {

            @Override
            public void onSuccess(String response, JSONObject result) {
                UserListResponse navigationRoomList = JsonUtils.fromJsonSafe(response, UserListResponse.class);
                // This path uses code -1 and "invalid response", unlike the -2 "No data" that the
                // other presenters use for a missing data field.
                if (navigationRoomList == null || navigationRoomList.getData() == null) {
                    view.onError(tag, -1, "invalid response");
                    return;
                }
                view.onMessage(tag, navigationRoomList.getData().getItems());
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

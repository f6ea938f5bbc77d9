/*
 * Loads one page of messages. size and lastId go straight to getMessages, and the raw response
 * text is parsed into a DynamicMessageResponse whose data part goes to showMessages. Request
 * failures are only toasted, and no loading indicator is shown.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.DynamicMessageResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicMessageContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class DynamicMessagePresenter extends DynamicMessageContract.Presenter {

    @Override
    public void loadMessages(int size, String lastId) {
        // This presenter keeps no paging state, so the caller supplies size and lastId for each
        // page.
        MyHttpManager.getInstance().getMessages(size, lastId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                // A null parse result or a null data payload goes to onError with code 0
                // instead of the view.
                DynamicMessageResponse messageResponse = JsonUtils.fromJson(result, DynamicMessageResponse.class);
                if (messageResponse != null && messageResponse.getData() != null) {
                    view.showMessages(messageResponse.getData());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int error, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

}

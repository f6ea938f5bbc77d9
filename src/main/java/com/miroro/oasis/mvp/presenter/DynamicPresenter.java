/*
 * Sends timeline post actions from a view to the server through MyHttpManager and reports each
 * result back to the view. Each request takes an ApiResponseHandler bound to this presenter; on
 * success the matching view method gets the arguments captured before the request, and on failure
 * every method except postEvent shows the server message as a toast. requestActionKey and
 * submitAction form a two-step flow: the first fetches a key and a parameter map for an action on
 * a post, the second submits the parameters and hands the key back to the view.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DynamicPresenter extends DynamicContract.Presenter {

    @Override
    public void followUser(final long uid, boolean isFollow) {
        if (isFollow) {
            // Its caller, the video player's like area, passes the post id, so this likes the
            // post. The count in "data" is read with optInt, so a missing or non-numeric value
            // reaches the view as 0.
            MyHttpManager.getInstance().admireTimeline(uid, new ApiResponseHandler(DynamicPresenter.this) {
                @Override
                public void onSuccess(String toast, JSONObject data) {
                    view.showFollowState(uid, true, data.optInt("data"));
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(view.getContext(), message);
                }
            });
        } else {
            // Cancelling has the same shape with the flag false, and the view again receives the
            // count from "data".
            MyHttpManager.getInstance().cancelAdmireTimeline(uid, new ApiResponseHandler(DynamicPresenter.this) {
                @Override
                public void onSuccess(String toast, JSONObject data) {
                    view.showFollowState(uid, false, data.optInt("data"));
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(view.getContext(), message);
                }
            });
        }
    }

    @Override
    public void setDynamicTop(final Dynamic dynamic, boolean isTop) {
        if (isTop) {
            // Only the post id goes to the server; the captured Dynamic object is what the view
            // receives back.
            MyHttpManager.getInstance().setTop(dynamic.getId(), new ApiResponseHandler(DynamicPresenter.this) {
                @Override
                public void onSuccess(String toast, JSONObject data) {
                    view.showDynamicTop(dynamic, true);

                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(view.getContext(), message);
                }
            });
        } else {
            MyHttpManager.getInstance().cancelTop(dynamic.getId(), new ApiResponseHandler(DynamicPresenter.this) {
                @Override
                public void onSuccess(String toast, JSONObject data) {

                    view.showDynamicTop(dynamic, false);
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(view.getContext(), message);
                }
            });
        }
    }

    @Override
    public void deleteDynamic(final Dynamic dynamic) {
        // The view is told of the deletion only after the server confirms it; on failure the view
        // is not notified, only toasted.
        MyHttpManager.getInstance().removeTimeline(dynamic.getId(), new ApiResponseHandler(DynamicPresenter.this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showDynamicDeleted(dynamic);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void requestActionKey(final int action, final Dynamic dynamic) {

        // The action code is sent with the post id and is echoed back to the view unchanged.
        MyHttpManager.getInstance().requestActionKey(action, dynamic.getId(), new ApiResponseHandler(DynamicPresenter.this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                // When "data" is missing or not an object, nothing reaches the view and no toast
                // is shown.
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    // A missing "key" gives an empty string rather than an exception.
                    String encodeData = jsonObject.optString("key");
                    JSONObject params = jsonObject.optJSONObject("params");
                    Map<String, String> map = new HashMap<>();
                    if (params != null) {
                        // Each entry of "params" is copied as text, and an absent "params" gives
                        // an empty map. Example: {"a":1,"b":true} becomes a to "1" and b to
                        // "true".
                        Iterator<String> iterator = params.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = params.optString(key);
                            map.put(key, value);
                        }
                    }
                    view.showActionKey(action, encodeData, map, dynamic);
                }

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });

    }

    @Override
    public void submitAction(long id, Map<String, String> params, final String key) {
        // The key stays local and is returned to the view only on success.
        MyHttpManager.getInstance().submitAction(id, params, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showActionSubmitted(key);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });

    }

    @Override
    public void postEvent(final String key) {
        // Fire and forget: both outcomes are ignored, so the caller never learns whether the event
        // was recorded.
        MyHttpManager.getInstance().postEvent(key, new ApiResponseHandler(DynamicPresenter.this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {

            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    public void shareDynamic(final Dynamic dynamic) {
        // Like deletion, the view hears of the share only after the server confirms it.
        MyHttpManager.getInstance().shareDynamic(dynamic.getId(), new ApiResponseHandler(DynamicPresenter.this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showDynamicShared(dynamic);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}

/*
 * Holds a paged list of fans for FansListFragment and keeps the fetch cursor, the collected users
 * and the server's total count across calls. reset() clears that state and loads again from an
 * empty breakpoint. Each later loadPage() asks ImApi for the next pageSize entries after the
 * stored breakpoint and appends the returned users. Results reach the fragment through value,
 * which may be gone by the time a callback fires, so each callback checks it before using it.
 * subscribe and unsubscribe change one user's flag after the server confirms, then redraw only
 * that row.
 */
package tv.miroro.athena.ui.fragment;

import android.support.annotation.Nullable;

import com.miroro.imclient.user.ImUser;
import com.miroro.zues.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.Bean.FansItem;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiCallback;

/**
 * 粉丝列表
 *
 */
public class FansListPresenter extends ValueHolder<FansListFragment> {
    /**
     * Requested page size, also used to spot the last page: a reply with fewer items than this
     * stops the fragment's refreshing.
     */
    private final int pageSize = 20;
    /**
     * Cursor sent with each request and replaced by the one in each reply; it is null until
     * reset() or the first reply sets it.
     */
    private String breakpoint;
    /**
     * Users from every loaded page in arrival order; their indexes are the positions passed to
     * refreshItem.
     */
    private List<ImUser> users = new ArrayList<>();
    /**
     * Total reported in the latest reply, which is not the same as the size of users.
     */
    private int count;

    public FansListPresenter() {

    }

    public ImUser getUser(int position) {
        return users.get(position);
    }

    public List<ImUser> getUsers() {
        return users;
    }

    public int getCount() {
        return count;
    }

    /**
     * Clears the cursor, list and count before loading, so the next reply becomes the first page
     * instead of being appended to old results.
     */
    public void reset() {
        breakpoint = "";
        users.clear();
        count = 0;
        loadPage();
    }

    public void loadPage() {
        ImApi.getFansList(breakpoint, pageSize, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // If the fragment has detached while the request ran, the reply is dropped without
                // touching the cursor or the list.
                if (null == value) {
                    return;
                }
                try {
                    JSONObject data = json.getJSONObject("data");
                    if (null == data) {
                        return;
                    }
                    // Cursor and count are stored before the items are parsed, so they update even
                    // when the page is empty; a missing key throws JSONException and goes to the
                    // catch.
                    breakpoint = data.getString("breakpoint");
                    count = data.getInt("count");
                    List<FansItem> listRes = JsonUtils.jsonToList(data.getString("items"), FansItem.class);
                    if (null != listRes && listRes.size() > 0) {
                        for (FansItem item : listRes) {
                            // Copies the mutual flag onto the user, e.g. a fan with
                            // isMutualSubscribe true gets setSubscribe(true) before being added.
                            item.getUser().setSubscribe(item.isMutualSubscribe());
                            users.add(item.getUser());
                        }
                        value.refreshView();
                        // A short page counts as the end: with pageSize 20, a reply of 7 items
                        // calls stopRefreshing, while a full 20 does not.
                        if (listRes.size() < pageSize) {
                            value.stopRefreshing();
                        }
                    } else {
                        // A null or empty item list still refreshes the view, but does not call
                        // stopRefreshing.
                        value.refreshView();
                    }
                } catch (JSONException e) {
                    // On malformed JSON the exception is printed and the view is refreshed.
                    e.printStackTrace();
                    value.refreshView();
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable Throwable tr) {
                if (null == value) {
                    return;
                }
                // Shows the server's message, which may be null, then refreshes the view over the
                // unchanged list.
                value.showToastMessage(errMsg);
                value.refreshView();
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void subscribe(final ImUser user) {
        ImApi.subscribeUser(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The flag is set even when the fragment is gone, so the ImUser object stays
                // correct for a later redraw.
                user.setSubscribe(true);
                if (null == value) {
                    return;
                }
                value.showToast(R.string.already_subscribe);
                // If reset() has cleared the list in the meantime, indexOf returns -1 and no row
                // is redrawn.
                int position = users.indexOf(user);
                if (position >= 0) {
                    value.refreshItem(position);
                }
            }

            // Failures are ignored: the flag stays as it was and no message is shown.
            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable Throwable tr) {
            }

            @Override
            public void onStart() {
            }
        }, user.getUid() + "", null);
    }

    public void unsubscribe(final ImUser user) {
        ImApi.unsubscribeUser(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Does the reverse of subscribe: clears the flag, then toasts and redraws the row
                // only while the fragment is attached and the user is still listed.
                user.setSubscribe(false);
                if (null == value) {
                    return;
                }
                value.showToast(R.string.already_unsubscribe);
                int position = users.indexOf(user);
                if (position >= 0) {
                    value.refreshItem(position);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable Throwable tr) {
            }

            @Override
            public void onStart() {

            }
        }, user.getUid() + "", null);
    }
}

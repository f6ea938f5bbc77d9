/*
 * refresh clears the cursor, the list and the count, then calls loadMore. Each loadMore sends the
 * current breakpoint, stores the next breakpoint and the server's count, and appends the returned
 * users. subscribe and unsubscribe flip the flag on the given ImUser and refresh its row, found by
 * its position in users.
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
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiCallback;

/**
 * Subscribed-user list paged by a server breakpoint, 20 per page. The callbacks check
 * hasValue() before touching the fragment, since requests may complete after it is detached.
 */
public class SubscribeListPresenter extends ValueHolder<SubscribeListFragment> {

    /**
     * Accumulates across pages until refresh. getUser indexes directly into it.
     */
    private List<ImUser> users = new ArrayList<>();
    private String breakpoint;
    /**
     * Taken from the server response, so it can differ from users.size().
     */
    private int count;
    private final int PAGE_SIZE = 20;

    public ImUser getUser(int position) {
        return users.get(position);
    }

    public List<ImUser> getUsers() {
        return users;
    }

    public int getCount() {
        return count;
    }

    public void refresh() {
        // An empty breakpoint requests the first page.
        breakpoint = "";
        users.clear();
        count = 0;
        loadMore();
    }

    public void loadMore() {
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject result = jsonObject.getJSONObject("data");
                    if (result == null) {
                        return;
                    }
                    // breakpoint, count and items are all read with throwing getters. If any is
                    // missing, the page is not appended and the JSONException is only printed.
                    breakpoint = result.getString("breakpoint");
                    count = result.getInt("count");
                    List<ImUser> imUserList = JsonUtils.jsonToList(result.getString("items"), ImUser.class);
                    if (imUserList != null && imUserList.size() > 0) {
                        for (ImUser imUser : imUserList) {
                            // Every user from this list is marked subscribed before being added.
                            imUser.setSubscribe(true);
                        }
                        users.addAll(imUserList);
                        if (hasValue()) {
                            value.updateView();
                        }
                    } else if (hasValue()) {
                        value.updateView();
                    }
                    // A page shorter than PAGE_SIZE, or no list at all, ends paging. For example,
                    // 7 items triggers showNoMore, while exactly 20 does not until a later page
                    // comes back short.
                    if ((imUserList == null || imUserList.size() < PAGE_SIZE) && hasValue()) {
                        value.showNoMore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, @Nullable String message, @Nullable Throwable tr) {
                if (hasValue()) {
                    value.showToastMessage(message);
                }
            }
        };
        ImApi.getSubscribeList(breakpoint, PAGE_SIZE, callback);
    }

    public void subscribe(ImUser imUser) {
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The flag changes even when the fragment is gone. Only the toast and row refresh
                // need it.
                imUser.setSubscribe(true);
                if (!hasValue()) {
                    return;
                }
                value.showToast(R.string.already_subscribe);
                // The lookup depends on ImUser equality. A user no longer in users, for example
                // after a refresh, gives -1 and no row is refreshed.
                int index = users.indexOf(imUser);
                if (index >= 0) {
                    value.notifyItem(index);
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        };
        // The uid is sent as a decimal string, with null as the third argument.
        ImApi.subscribeUser(callback, imUser.getUid() + "", null);
    }

    public void unsubscribe(ImUser imUser) {
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                imUser.setSubscribe(false);
                if (!hasValue()) {
                    return;
                }
                value.showToast(R.string.already_unsubscribe);
                int index = users.indexOf(imUser);
                if (index >= 0) {
                    value.notifyItem(index);
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        };
        ImApi.unsubscribeUser(callback, imUser.getUid() + "", null);
    }
}

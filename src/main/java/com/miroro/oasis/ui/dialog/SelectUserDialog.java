/*
 * Shows a bottom dialog where the signed-in user picks one person from three lists:
 * getMutualSubscribeList, getSubscribeList and getFansList results, shown in a five-column grid.
 * The pick is handed to a UserSelectListener. initViews builds the views and starts the first
 * friends request. Tab clicks go through updateTabIndicator, which recolors the tabs, slides the
 * indicator, and either requests a list the first time or shows its cached copy in the one shared
 * adapter. A tapped row sets selectedUser and the right-hand preview. Confirm downloads that
 * user's adorn resources before the listener is called and the dialog closes. Every request is
 * registered with one CompositeDisposable, which is disposed when the view is destroyed.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.FansListResponse;
import com.miroro.oasis.bean.FriendListResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import org.json.JSONObject;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;

public class SelectUserDialog extends BaseDialog implements View.OnClickListener {
    private View viewIndicator;
    private int indicatorTargetX;
    private int indicatorOriginX;
    /**
     * Tab ids stored in currentTab and appliedTab; each one chooses which cached list, loader and
     * label a tab uses.
     */
    private final int TAB_FRIENDS = 0;
    private final int TAB_SUBSCRIBES = 1;
    private final int TAB_FANS = 2;

    /**
     * Tab whose list the adapter is meant to show. It starts on friends because initViews requests
     * that list first.
     */
    private int currentTab = TAB_FRIENDS;
    /**
     * Tab the current pick was made in, or -1 before any pick. bindItem draws the highlight only
     * while currentTab equals it, so a pick at position 3 on fans is not drawn on position 3 of
     * friends.
     */
    private int appliedTab = -1;
    /**
     * Row index of the pick inside appliedTab's list, or -1 for none.
     */
    private int selectedPosition = -1;

    private RecyclerView recyclerView;
    private TextView tvNoDataTip;

    private FrescoThumbnailView ftvMyAvatar;
    private TextView tvMyName;

    private FrescoThumbnailView ftvPersonAvatar;
    private TextView tvPersonName;

    private CommonRecyclerViewAdapter<User> adapter;

    /**
     * Paging cursor from the last response of each list. It is null until that list's first
     * response arrives, and it is passed back as the breakpoint of the next request.
     */
    private String friendsBreakpoint;
    private String subscribesBreakpoint;
    private String fansBreakpoint;
    /**
     * Cached rows per tab. Each stays null until its tab's first successful response, and
     * updateTabIndicator uses that null to choose between a request and showing the cache.
     */
    private List<User> friendUsers;
    private List<User> subscribeUsers;
    private List<User> fansUsers;

    /**
     * User the confirm button acts on; it stays set while other tabs are browsed.
     */
    private User selectedUser;

    /**
     * Holds the requests started by the three loaders so onDestroyView can dispose them together.
     */
    private CompositeDisposable disposables;

    private TextView tvFriends;
    private TextView tvSubscribes;
    private TextView tvFans;
    private TextView tvConfirm;

    private UserSelectListener listener;

    public void setListener(UserSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_select;
    }

    @Override
    public void initViews(View view) {
        // Created before any loader runs, because each request is registered with it.
        disposables = new CompositeDisposable();
        view.findViewById(R.id.iv_select_close).setOnClickListener(this);

        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);

        tvFriends = view.findViewById(R.id.tv_friends);
        tvFriends.setOnClickListener(this);

        tvSubscribes = view.findViewById(R.id.tv_subscribes);
        tvSubscribes.setOnClickListener(this);

        tvFans = view.findViewById(R.id.tv_fans);
        tvFans.setOnClickListener(this);

        viewIndicator = view.findViewById(R.id.view_indicator);

        ftvMyAvatar = (FrescoThumbnailView) view.findViewById(R.id.ftv_my_avatar);
        // The left preview always shows the signed-in user; the right one shows a placeholder
        // until a row is tapped.
        ftvMyAvatar.loadImage(LoginManager.getInstance().getUserInfo().mAvatar, 0);

        tvMyName = view.findViewById(R.id.tv_my_name);
        tvMyName.setText(LoginManager.getInstance().getUserInfo().mNickname);

        ftvPersonAvatar = (FrescoThumbnailView) view.findViewById(R.id.ftv_person_avatar);
        ftvPersonAvatar.loadResource(R.drawable.ic_no_select_default);

        tvPersonName = view.findViewById(R.id.tv_person_name);

        recyclerView = view.findViewById(R.id.rv_select_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new CommonRecyclerViewAdapter<User>(R.layout.item_user_select, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The one adapter serves all three tabs, so the list behind the grid is found from
                // currentTab.
                List<User> tabUsers = currentTab == TAB_FRIENDS ? friendUsers : currentTab == TAB_SUBSCRIBES ? subscribeUsers : fansUsers;
                // Rows still shown from the previous tab while this tab loads or is empty are not
                // picked.
                if (tabUsers == null || position >= tabUsers.size()) {
                    return;
                }
                selectedPosition = position;

                // From here the pick belongs to this tab, which also moves the highlight away from
                // any earlier tab.
                if (appliedTab != currentTab) {
                    appliedTab = currentTab;
                }

                if (appliedTab == TAB_FRIENDS) {
                    selectedUser = friendUsers.get(position);
                } else if (appliedTab == TAB_SUBSCRIBES) {
                    selectedUser = subscribeUsers.get(position);
                } else if (appliedTab == TAB_FANS) {
                    selectedUser = fansUsers.get(position);
                }

                // A null entry in the list disables confirm and leaves the preview as it was.
                if (selectedUser != null) {
                    ftvPersonAvatar.loadImage(selectedUser.getAvatar(), 0);
                    tvPersonName.setText(selectedUser.getNickname());
                    tvPersonName.setTextColor(getResources().getColor(R.color.default_text_color));
                    tvConfirm.setEnabled(true);
                } else {
                    tvConfirm.setEnabled(false);
                }

                // Rebinds every row so bindItem clears the old highlight and draws the new one.
                adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public void bindItem(CommonRecyclerViewAdapter.ViewHolder holder, User user, int position) {
                FrescoThumbnailView fiv = holder.getView(R.id.fiv_user_avatar);
                fiv.loadImage(user.getAvatar(), user.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                holder.setText(R.id.tv_name, user.getNickname());
                if (currentTab == appliedTab && position == selectedPosition) {
                    holder.setVisible(true, R.id.iv_select_border);
                    holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.flyto_red));
                } else {
                    holder.setVisible(false, R.id.iv_select_border);
                    holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.default_text_color));
                }
            }

            @Override
            public void bindItem(final ViewHolder holder, User data) {
            }
        };
        recyclerView.setAdapter(adapter);

        tvNoDataTip = view.findViewById(R.id.tv_video_share_no_data_tip);

        // friendsBreakpoint is still null here, so this requests the first page, whose result
        // replaces the list.
        loadFriends(friendsBreakpoint);
    }

    @Override
    public void onDestroyView() {
        // CompositeDisposable.dispose disposes every request registered with it before the views
        // go away.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }

        super.onDestroyView();
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    public static SelectUserDialog newInstance(UserSelectListener listener) {
        SelectUserDialog dialog = new SelectUserDialog();
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Loads mutual subscriptions, up to 1000 per request. An empty breakpoint replaces friendUsers
     * with the response, and a non-empty one appends to it.
     */
    private void loadFriends(final String breakpoint) {
        MyHttpManager.getInstance().getMutualSubscribeList(disposables, breakpoint, 1000, new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject response) {
                FriendListResponse res = JsonUtils.fromJson(data, FriendListResponse.class);
                // A response that does not parse, or has no data part, takes the error path and
                // shows a parse-error toast.
                if (res == null || res.getData() == null) {
                    onError(0, getString(R.string.parse_data_error));
                    return;
                }

                // TextUtils.isEmpty treats null as empty, so a call with a null breakpoint lands
                // here.
                if (TextUtils.isEmpty(breakpoint)) {
                    friendUsers = res.getData().getItems();
                    // On an empty first page only the tip changes; the adapter keeps whatever rows
                    // it had.
                    if (res.getData().getItems().size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        adapter.setData(res.getData().getItems());
                    }
                } else {
                    tvNoDataTip.setVisibility(View.GONE);
                    // Later pages are appended to both the cache and the adapter, so positions in
                    // the two stay aligned for the click handler.
                    friendUsers.addAll(res.getData().getItems());
                    adapter.addData(res.getData().getItems());
                }

                // Kept as the breakpoint for this list's next request.
                friendsBreakpoint = res.getData().getBreakpoint();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Loads subscriptions the way loadFriends loads mutual ones. It asks for up to 1000 per
     * request and parses the result as a FriendListResponse. An empty breakpoint replaces
     * subscribeUsers, and a non-empty one appends to it.
     */
    private void loadSubscribes(final String breakpoint) {
        MyHttpManager.getInstance().getSubscribeList(disposables, breakpoint, 1000, new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject response) {
                FriendListResponse res = JsonUtils.fromJson(data, FriendListResponse.class);
                if (res == null || res.getData() == null) {
                    onError(0, getString(R.string.parse_data_error));
                    return;
                }

                if (TextUtils.isEmpty(breakpoint)) {
                    subscribeUsers = res.getData().getItems();
                    LogUtils.debug(tag, "list size=" + subscribeUsers.size());

                    if (res.getData().getItems().size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        adapter.setData(res.getData().getItems());
                    }
                } else {
                    tvNoDataTip.setVisibility(View.GONE);
                    subscribeUsers.addAll(res.getData().getItems());
                    adapter.addData(res.getData().getItems());
                }

                subscribesBreakpoint = res.getData().getBreakpoint();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Loads fans, up to 1000 per request. This response wraps each user in a FansItem, so every
     * page is first unwrapped into a plain User list.
     */
    private void loadFans(final String breakpoint) {
        MyHttpManager.getInstance().getFansList(disposables, breakpoint, 1000, new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject response) {
                FansListResponse res = JsonUtils.fromJson(data, FansListResponse.class);
                if (res == null || res.getData() == null) {
                    onError(0, getString(R.string.parse_data_error));
                    return;
                }

                // Created on the first parsed response, so fansUsers stays null, and a tab switch
                // requests again, until a page parses.
                if (fansUsers == null) {
                    fansUsers = new ArrayList<>();
                }

                List<User> pageUsers = new ArrayList<>();
                for (FansListResponse.Data.FansItem item : res.getData().getItems()) {
                    pageUsers.add(item.getUser());
                }

                // With an empty breakpoint the page is appended to fansUsers, which is new and
                // empty on the first response. That same list is then handed to the adapter.
                if (TextUtils.isEmpty(breakpoint)) {
                    fansUsers.addAll(pageUsers);
                    if (fansUsers.size() == 0) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                    } else {
                        tvNoDataTip.setVisibility(View.GONE);
                        adapter.setData(fansUsers);
                    }
                } else {
                    tvNoDataTip.setVisibility(View.GONE);
                    fansUsers.addAll(pageUsers);
                    adapter.addData(pageUsers);
                }

                fansBreakpoint = res.getData().getBreakpoint();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            // Confirm does nothing until a row has been picked.
            if (selectedUser != null) {
                showProgress(null);
                // Progress is shown while the picked user's adorn resources download; the listener
                // is told only after that.
                AvatarResDownloadManager.getInstance().downloadUserAdorn(selectedUser.getUid(), new ApiActionCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSelect(selectedUser);
                        }

                        hideProgress();
                        dismiss();
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message, @Nullable Throwable throwable) {
                        hideProgress();

                        // A failure with code -2 is handled as a success, so the listener still
                        // gets the user and the dialog closes. Any other code shows the message
                        // and leaves the dialog open.
                        if (code == -2) {
                            onSuccess();
                        } else {
                            ToastUtils.show(SelectUserDialog.this.context, message);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        } else if (view.getId() == R.id.iv_select_close) {
            dismiss();
        } else if (view.getId() == R.id.tv_friends) {
            currentTab = TAB_FRIENDS;
            updateTabIndicator();
        } else if (view.getId() == R.id.tv_subscribes) {
            currentTab = TAB_SUBSCRIBES;
            updateTabIndicator();
        } else if (view.getId() == R.id.tv_fans) {
            currentTab = TAB_FANS;
            updateTabIndicator();
        }
    }

    /**
     * Applies currentTab. Its label turns red and the other two take the default color. Its list
     * is shown in the shared adapter, or requested with its stored breakpoint when not cached yet.
     * The indicator slides under its label.
     */
    private void updateTabIndicator() {
        Rect current = new Rect();
        viewIndicator.getGlobalVisibleRect(current);
        // The first call records the indicator's on-screen left edge as the origin. A
        // TranslateAnimation does not move the view's layout, so later reads see the same edge and
        // every offset stays relative to it.
        if (indicatorOriginX == 0) {
            indicatorOriginX = current.left;
            indicatorTargetX = indicatorOriginX;
        }

        Rect base = new Rect();
        if (currentTab == TAB_FRIENDS) {
            tvFriends.setTextColor(getResources().getColor(R.color.flyto_red));
            tvSubscribes.setTextColor(getResources().getColor(R.color.default_text_color));
            tvFans.setTextColor(getResources().getColor(R.color.default_text_color));

            tvFriends.getGlobalVisibleRect(base);

            // A null cache means no response has parsed yet, so the stored breakpoint is also
            // still null and the request fetches the first page.
            if (friendUsers == null) {
                loadFriends(friendsBreakpoint);
            } else {
                adapter.setData(friendUsers);
            }
        } else if (currentTab == TAB_SUBSCRIBES) {
            tvFriends.setTextColor(getResources().getColor(R.color.default_text_color));
            tvSubscribes.setTextColor(getResources().getColor(R.color.flyto_red));
            tvFans.setTextColor(getResources().getColor(R.color.default_text_color));

            tvSubscribes.getGlobalVisibleRect(base);

            if (subscribeUsers == null) {
                loadSubscribes(subscribesBreakpoint);
            } else {
                adapter.setData(subscribeUsers);
            }
        } else if (currentTab == TAB_FANS) {
            tvFriends.setTextColor(getResources().getColor(R.color.default_text_color));
            tvSubscribes.setTextColor(getResources().getColor(R.color.default_text_color));
            tvFans.setTextColor(getResources().getColor(R.color.flyto_red));

            tvFans.getGlobalVisibleRect(base);

            if (fansUsers == null) {
                loadFans(fansBreakpoint);
            } else {
                adapter.setData(fansUsers);
            }
        }

        // slide the indicator from its last position to the center of the selected tab
        int fromX = indicatorTargetX - indicatorOriginX;
        // Centers the indicator under the tab. With origin 100, indicator width 40 and a tab at
        // left 300 with width 120, toX is 300 + 40 - 100 = 240.
        int toX = base.left + (base.width() - current.width()) / 2 - indicatorOriginX;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(200);
        // setFillAfter keeps the indicator drawn at toX after the 200 ms slide instead of snapping
        // back.
        animation.setFillAfter(true);
        viewIndicator.startAnimation(animation);

        // The absolute target becomes the start of the next slide. In the example it is 340, so
        // the next fromX is 340 - 100 = 240.
        indicatorTargetX = base.left + (base.width() - current.width()) / 2;
    }

    public interface UserSelectListener {
        void onSelect(User user);
    }
}

/*
 * Bottom sheet for inviting friends into a game room. It reads room_id and game_id from the
 * arguments, then pages the mutual-subscribe friend list 20 at a time into a load-more list. The
 * first page is prefixed with two placeholder rows for WeChat and QQ sharing. Their clicks ask
 * ShareInfoPresenter for share info, and the presenter's reply arrives in onMessage, which opens
 * ShareDialog for the remembered shareType. Friend rows send an in-app invite and mark the friend
 * as invited locally. breakpoint carries the paging cursor between requests.
 */
package com.miroro.oasis.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.FriendListResponse;
import com.miroro.oasis.bean.ShareInfoResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.presenter.ShareInfoPresenter;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

/**
 * 游戏邀请好友
 */

public class GameInviteDialog extends BaseDialog {

    private SwipRefreshRecyclerView listView;
    private CommonRecyclerViewAdapter<User> adapter;

    private int gameId;
    private long roomId;
    private CompositeDisposable disposable;
    private ShareInfoPresenter inviter;
    /**
     * Paging cursor returned by the server. While it is null or empty, the next load counts as the
     * first page and replaces the adapter data.
     */
    private String breakpoint;

    /**
     * Set just before fetchShareInfo and read back in onMessage. A second share tap before the
     * reply arrives therefore changes which platform the reply is shared to.
     */
    private int shareType;//1 qq,2 wechat

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_game_invite;
    }

    @Override
    protected BaseDialog.Local getLocal() {
        return BaseDialog.Local.BOTTOM;
    }

    @Override
    public void initViews(View v) {
        // Created before the first loadFriends because every friend request is given this
        // container. onDestroyView disposes and nulls it.
        disposable = new CompositeDisposable();
        // Without arguments, roomId and gameId stay 0 and are sent as 0 in share and invite
        // requests.
        if (getArguments() != null) {
            roomId = getArguments().getLong("room_id");
            gameId = getArguments().getInt("game_id");
        }

        // Created only once per dialog instance, so a rebuilt view reuses the same presenter. Its
        // results come back through onMessage.
        if (inviter == null) {
            inviter = new ShareInfoPresenter(this);
        }

        v.findViewById(R.id.iv_game_invite_close).setOnClickListener(this::onCloseClick);
        listView = v.findViewById(R.id.rv_game_invite_list);
        listView.initLayoutManager();
        // Pull-to-refresh is off, so further pages come only from load-more, which calls
        // reloadFriends with the stored cursor.
        listView.setRefreshEnabled(false);
        listView.setLoadMoreListener(this::reloadFriends);
        // The first page gets two empty User placeholders at positions 0 and 1, which become the
        // WeChat and QQ share rows. Friends start at position 2. All binding happens in
        // the bindItem with the index, so the two-argument bindItem stays empty.
        adapter = new CommonRecyclerViewAdapter<User>(R.layout.item_game_invite, null) {

            // Every branch sets the button's visibility, enabled state, text and click listener. A
            // recycled holder therefore never keeps state from a friend row or a share row.
            // Position 0 shares with shareType 2 and position 1 with shareType 1.
            @Override
            public void bindItem(ViewHolder holder, User data, int index) {
                if (holder.getAdapterPosition() == 0) {
                    FrescoThumbnailView fiv = holder.getView(R.id.fiv_game_invite_avatar);
                    fiv.loadResource(R.drawable.ic_game_invite_wechat);
                    holder.setText(R.id.tv_game_invite_name, getResources().getString(R.string.game_invite_wechat));
                    holder.setVisible(false, R.id.tv_game_invite_online_state);
                    Button btn = holder.getView(R.id.btn_game_invite);
                    btn.setVisibility(View.VISIBLE);
                    btn.setEnabled(true);
                    btn.setText(getString(R.string.game_invite));
                    btn.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (inviter != null) {
                                shareType = 2;
                                inviter.fetchShareInfo("getGameRoomShareInfo", gameId, shareType, roomId);
                            }
                        }
                    });
                } else if (holder.getAdapterPosition() == 1) {
                    FrescoThumbnailView fiv = holder.getView(R.id.fiv_game_invite_avatar);
                    fiv.loadResource(R.drawable.ic_game_invite_qq);
                    holder.setText(R.id.tv_game_invite_name, getResources().getString(R.string.game_invite_qq));
                    holder.setVisible(false, R.id.tv_game_invite_online_state);
                    Button btn = holder.getView(R.id.btn_game_invite);
                    btn.setVisibility(View.VISIBLE);
                    btn.setEnabled(true);
                    btn.setText(getString(R.string.game_invite));
                    holder.getView(R.id.btn_game_invite).setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            if (inviter != null) {
                                shareType = 1;
                                inviter.fetchShareInfo("getGameRoomShareInfo", gameId, shareType, roomId);
                            }
                        }
                    });
                } else {
                    FrescoThumbnailView fiv = holder.getView(R.id.fiv_game_invite_avatar);
                    // Gender 1 picks the female default avatar; any other value falls back to the
                    // male one.
                    fiv.loadImage(data.getAvatar(), data.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                    holder.setText(R.id.tv_game_invite_name, data.getNickname());
                    Button btn = holder.getView(R.id.btn_game_invite);
                    // Online state 2 shows the state label and hides the invite button. Every
                    // other state hides the label and shows the button.
                    if (data.getMeta().getOnlineState() == 2) {
                        holder.setVisible(true, R.id.tv_game_invite_online_state);
                        btn.setVisibility(View.GONE);
                    } else {
                        holder.setVisible(false, R.id.tv_game_invite_online_state);
                        btn.setVisibility(View.VISIBLE);
                    }
                    // A friend already marked invited keeps a disabled button with the invited
                    // label.
                    if (data.getMeta().isInvited()) {
                        btn.setEnabled(false);
                        btn.setText(getString(R.string.game_invited));
                    } else {
                        btn.setEnabled(true);
                        btn.setText(getString(R.string.game_invite));
                    }

                    btn.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            if (inviter != null) {
                                inviter.inviteToRoom("inviteGameIM", roomId, data.getUid());
                            }
                            // The invited flag is set locally right after the request is sent,
                            // without waiting for a result. notifyDataSetChanged then rebinds the
                            // row so the button shows as disabled.
                            data.getMeta().setInvited(true);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void bindItem(ViewHolder holder, User user) {

            }
        };

        listView.setAdapter(adapter);
        // On a fresh dialog breakpoint is still null here, so this request is handled as page one
        // and gets the share placeholders.
        loadFriends(breakpoint);
    }

    @Override
    public void onMessage(String message, Object object) {
        // Only the share-info reply is handled. Its object is cast to ShareInfoResponse and shared
        // to the platform in shareType, then an analytics event records that platform number.
        if ("getGameRoomShareInfo".equals(message)) {
            ShareDialog.share(getContext(), shareType, (ShareInfoResponse) object, null);
            Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(shareType), "FB_SHARE_TYPE", "1");
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Load-more callback that passes the cursor saved by the last successful page.
     */
    private void reloadFriends() {
        loadFriends(breakpoint);
    }

    @Override
    public void onDestroyView() {
        // Disposes whatever the friend requests placed in the container before the view goes away.
        // The null makes the null check above skip a second dispose.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    /**
     * The parameter shadows the field. The request uses the cursor passed in, and on success the
     * field is overwritten with the server's next cursor.
     */
    private void loadFriends(String breakpoint) {
        MyHttpManager.getInstance().getMutualSubscribeList(disposable, breakpoint, 20, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, JSONObject jsonResult) {
                FriendListResponse response = JsonUtils.fromJson(responseString, FriendListResponse.class);
                // A null parse result or null data goes through onError with a parse-error
                // message, which shows a toast and ends the load-more state.
                if (response == null || response.getData() == null) {
                    onError(0, getString(R.string.parse_data_error));
                } else {
                    // An empty cursor means the first page. Two blank Users are inserted at index
                    // 0, and the list replaces the adapter data. Later pages are appended.
                    if (TextUtils.isEmpty(breakpoint)) {
                        response.getData().getItems().add(0, new User());
                        response.getData().getItems().add(0, new User());
                        adapter.setData(response.getData().getItems());
                    } else {
                        adapter.addData(response.getData().getItems());
                    }
                    // The size is read after the placeholders are inserted. A first page with no
                    // friends has size 2 and keeps load-more on; only an empty later page turns it
                    // off.
                    if (response.getData().getItems().size() == 0) {
                        listView.setLoadMoreEnabled(false);
                    }
                    listView.stopRefreshing();
                    listView.onLoadMoreComplete();
                    // Qualified with the outer class because the parameter of the same name
                    // shadows the field.
                    GameInviteDialog.this.breakpoint = response.getData().getBreakpoint();
                }
            }

            @Override
            public void onError(int error, String failedMsg) {
                // Errors leave breakpoint unchanged and load-more enabled, so the next load-more
                // retries the same cursor.
                ToastUtils.show(getContext(), failedMsg);
                listView.onLoadMoreComplete();
            }

            @Override
            public void onFinish() {

            }
        });
    }

}

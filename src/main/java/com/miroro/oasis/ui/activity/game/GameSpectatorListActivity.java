/*
 * Shows a room's spectators as a paged list, loaded ten at a time with a breakpoint cursor from
 * the server. loadSpectators saves the requested breakpoint and fetches a page. An empty
 * breakpoint replaces the list; any other value appends to it. The breakpoint the server returns
 * is then saved for the next load-more. The first load, pull-to-refresh and EnabledFlag events all
 * restart from the empty breakpoint. The stand-up button, shown to players, posts a Blank event on
 * the bus, and EnabledFlag events from the bus toggle that button and reload the list.
 */
package com.miroro.oasis.ui.activity.game;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameSpectatorListResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.message.flag.Blank;
import com.miroro.oasis.message.flag.EnabledFlag;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class GameSpectatorListActivity extends BaseActivity {
    private CommonRecyclerViewAdapter<User> adapter;
    private SwipRefreshRecyclerView recyclerView;
    private TextView emptyView;
    private TextView standUpView;
    private int gameId;

    /**
     * Paging cursor: "" asks for the first page, and after a successful page it holds the server's
     * cursor for the next one.
     */
    private String breakpoint = "";

    private long roomId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_spectator_list;
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so it stays subscribed
        // while in the background.
        EventBus.register(this);
        roomId = getIntent().getLongExtra("roomId", 0);
        // gameId is used here only as an analytics field.
        gameId = getIntent().getIntExtra("gameId", 0);
        findViewById(R.id.iv_game_spectator_return).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        standUpView = (TextView) findViewById(R.id.tv_game_stand_up);
        // The isPlayer extra sets the button's first state; later EnabledFlag events can change
        // it.
        if (getIntent().getBooleanExtra("isPlayer", false)) {
            standUpView.setVisibility(View.VISIBLE);
            standUpView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // This class does not react to Blank itself; it subscribes only to
                    // EnabledFlag.
                    EventBus.post(new Blank());
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            standUpView.setVisibility(View.INVISIBLE);
        }
        emptyView = (TextView) findViewById(R.id.tv_spectator_empty);

        recyclerView = (SwipRefreshRecyclerView) findViewById(R.id.rv_spectator_list);
        recyclerView.initLayoutManager();
        adapter = new CommonRecyclerViewAdapter<User>(R.layout.item_game_spectator_list, null) {

            @Override
            public void bindItem(ViewHolder holder, final User user) {
                // Rows are numbered from 1, so adapter position 2 shows "3".
                holder.setText(R.id.tv_game_spectator_order, String.valueOf(holder.getAdapterPosition() + 1));
                FrescoThumbnailView avatarView = (FrescoThumbnailView) holder.getView(R.id.fiv_game_spectator_avatar);
                // Gender 1 gets the female placeholder; any other value gets the male one.
                avatarView.loadImage(user.getAvatar(), user.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                avatarView.setOnClickListener(view -> onSpectatorClick(user, view));
                holder.setText(R.id.tv_game_spectator_name, user.getNickname());
                TextView tvName = (TextView) holder.getView(R.id.tv_game_spectator_name);
                tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,user.getGender()==1?R.drawable.ic_home_page_card_female:R.drawable.ic_home_page_card_male,0);
            }

            private void onSpectatorClick(User user, View view) {
                KasUtil.showUserProfile(GameSpectatorListActivity.this.context, user.getUid(), user.getAvatar(), user.getNickname());
                // Logs the party id, room id and clicked user's uid as key-value pairs.
                Analytics.getInstance().getTracker().onEvent("PERSONAL_CARD", "FB_PARTY_ID", String.valueOf(gameId), "FB_ROOM_ID", String.valueOf(roomId), "FB_UID", String.valueOf(user.getUid()));
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(() -> loadMore());
        recyclerView.setRefreshListener(() -> refresh());
        recyclerView.setEmptyView(emptyView);
    }

    private void loadMore() {

        // Continues from the cursor saved by the last successful page.
        loadSpectators(breakpoint);
    }

    private void refresh() {
        // Load-more is turned back on because the previous last page may have turned it off.
        recyclerView.setLoadMoreEnabled(true);
        loadSpectators("");
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        loadSpectators("");
    }

    private void loadSpectators(final String breakpoint) {
        // The requested cursor is saved first, so after a failed request a later load-more asks
        // for the same page again.
        this.breakpoint = breakpoint;
        MyHttpManager.getInstance().getSpectatorList(roomId, breakpoint, 10, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject baseResult) {
                GameSpectatorListResponse data = JsonUtils.fromJson(response, GameSpectatorListResponse.class);
                if (data != null && data.getData() != null && data.getData().getItems() != null) {
                    // This checks the parameter, not the field: a request made with "" replaces
                    // the list, and any other request appends.
                    if (TextUtils.isEmpty(breakpoint)) {
                        adapter.setData(data.getData().getItems());
                    } else {
                        adapter.addData(data.getData().getItems());
                    }
                    recyclerView.stopRefreshing();
                    recyclerView.onLoadMoreComplete();
                    // A short page means the end, for example 7 items turns load-more off; a full
                    // page of 10 keeps it on, even if the next page comes back empty.
                    if (data.getData().getItems().size() < 10) {
                        recyclerView.setLoadMoreEnabled(false);
                    }
                    GameSpectatorListActivity.this.breakpoint = data.getData().getBreakpoint();
                }
            }

            @Override
            public void onError(int returnCode, String responseDesc) {
                recyclerView.stopRefreshing();
                recyclerView.onLoadMoreComplete();
                ToastUtils.show(GameSpectatorListActivity.this, responseDesc);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Subscribe
    public void onSelfIndentityChangeEvent(EnabledFlag event) {
        if (event.getEnabled()) {
            standUpView.setVisibility(View.VISIBLE);
        } else {
            standUpView.setVisibility(View.INVISIBLE);
        }
        // Reloads from the first page because the user's role in the room has changed.
        loadSpectators("");
    }

    /**
     * Builds the intent with the extras initViews reads.
     */
    public static void startSpectatorList(Context context, long roomId, int gameId, boolean isPlayer) {
        Intent intent = new Intent(context, GameSpectatorListActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("isPlayer", isPlayer);
        intent.putExtra("gameId", gameId);
        context.startActivity(intent);
    }
}

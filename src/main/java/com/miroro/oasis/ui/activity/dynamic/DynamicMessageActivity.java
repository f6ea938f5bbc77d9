/*
 * Shows the current user's dynamic messages as a paged list with pull-to-refresh and load-more,
 * and plays one audio clip at a time from a message's comment or from its parent comment. A
 * refresh clears the breakpoint cursor and asks the presenter for 20 items; showMessages replaces
 * or appends the page depending on that cursor, then stores the next one. Tapping an audio area
 * records the row position, which of the two areas it was, and that row's icon and seconds views
 * before playing. The player listener swaps the icon, runs a 500 ms timer that writes elapsed
 * seconds, and clears all that state when playback stops. initData starts the first load through
 * refreshLayout, which is only assigned in initViews.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.DynamicMessage;
import com.miroro.oasis.bean.DynamicBeans.DynamicMessageResponse;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.contract.DynamicMessageContract;
import com.miroro.oasis.mvp.presenter.DynamicMessagePresenter;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.adapter.DynamicMessageAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;

public class DynamicMessageActivity extends BaseMvpActivity implements DynamicMessageContract.View2 {
    private View emptyView;
    private RecyclerView messageRecyclerView;

    private DynamicMessageAdapter messageAdapter;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Cursor for the next page. An empty or null value makes showMessages treat the response as a
     * fresh first page.
     */
    private String breakpoint;


    public static void start(Context context) {
        context.startActivity(new Intent(context, DynamicMessageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_message;
    }

    @Override
    protected void initViews() {
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_dynamic_message);
        refreshLayout.setOverScrollRefreshShow(false);
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(new int[]{Color.parseColor("#FFFF6677")});
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Clearing the cursor makes showMessages replace the list and update the empty
                // view instead of appending.
                breakpoint = "";
                ((DynamicMessageContract.Presenter) presenter).loadMessages(20, breakpoint);
            }

            // Load-more sends the cursor stored by the previous showMessages call.
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                ((DynamicMessageContract.Presenter) presenter).loadMessages(20, breakpoint);
            }
        });
        messageRecyclerView = findViewById(R.id.rv_dynamic_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageRecyclerView.setLayoutManager(layoutManager);

        // The adapter reports clicks on child views together with the row position, all handled by
        // onItemChildClick.
        messageAdapter = new DynamicMessageAdapter(this::onItemChildClick);
        messageRecyclerView.setAdapter(messageAdapter);
        HorizonalDecoration.Builder decorationBuilder = new HorizonalDecoration.Builder(this);
        decorationBuilder.setColor(Color.parseColor("#F0F2F6")).setSize(1);
        messageRecyclerView.addItemDecoration(decorationBuilder.build());

        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Stops playback once the playing row leaves the screen. For example, playing row
                // 3 with rows 5 to 12 visible gives 3 < 5, so it stops. When nothing plays, -1
                // also falls outside the range, but stopAudio then does nothing.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (playingPosition < firstVisible || playingPosition > lastVisible) {
                    stopAudio();
                }
            }
        });
    }

    /**
     * -1 means no clip is playing. onPlayStop sets it back to this.
     */
    private int playingPosition = -1;
    /**
     * Tells apart the two audio areas in the same row: false is the message's own comment, true is
     * its parent comment.
     */
    private boolean playingParentComment;
    /**
     * Views of the playing row, captured at click time. The listener and the timer write to them,
     * and both are nulled on stop.
     */
    private ImageView audioStatusView;
    private TextView audioSecondsView;

    private void onItemChildClick(View view, int position) {
        DynamicMessage message = messageAdapter.getItem(position);
        if (message == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.fiv_dynamic_message_author_avatar:
                PersonalHomepageActivity.start(this, message.getUser().getUid());
                break;
            case R.id.tv_tv_dynamic_message_quick_reply:
                // Quick reply and the dynamic area both need a timeline id. Without a timeline the
                // click is ignored.
                if (message.getTimeline() == null) {
                    return;
                }
                // With no comment the detail opens normally. Otherwise it opens replying to that
                // comment.
                if (message.getComment() == null) {
                    DynamicDetailActivity.startDetail(this, message.getTimeline().getId());
                } else {
                    DynamicDetailActivity.startReplying(this, message.getTimeline().getId(), message.getComment());
                }
                break;
            case R.id.view_dynamic_area:
                if (message.getTimeline() == null) {
                    return;
                }
                DynamicDetailActivity.start(this, message.getTimeline().getId());
                break;
            case R.id.view_dynamic_message_audio_content:
                // Tapping the area that is already playing toggles it off. Tapping any other area
                // plays that clip instead.
                if (position == playingPosition && !playingParentComment) {
                    stopAudio();
                } else {
                    // Any clip that is playing is stopped before the new row's position and views
                    // are stored.
                    if (playingPosition != -1) {
                        stopAudio();
                    }
                    playingPosition = position;
                    playingParentComment = false;
                    // The views are looked up inside the tapped area, so they belong to the row
                    // that was clicked.
                    audioStatusView = view.findViewById(R.id.iv_dynamic_message_audio_play_status);
                    audioSecondsView = view.findViewById(R.id.tv_dynamic_message_audio_seconds);
                    // Only the first segment of the comment is played.
                    playAudio(message.getComment().getSegments().get(0).getUrl());
                }
                break;
            case R.id.view_dynamic_message_parent_comment_audio_content:
                if (position == playingPosition && playingParentComment) {
                    stopAudio();
                } else {
                    if (playingPosition != -1) {
                        stopAudio();
                    }
                    playingPosition = position;
                    playingParentComment = true;
                    audioStatusView = view.findViewById(R.id.iv_dynamic_message_parent_comment_audio_play_status);
                    audioSecondsView = view.findViewById(R.id.tv_dynamic_message_parent_comment_audio_seconds);
                    // Same as the comment area, but plays the first segment of the parent comment.
                    playAudio(message.getComment().getParent().getSegments().get(0).getUrl());
                }
                break;
            default:
        }
    }

    @Override
    public void initData() {
        // The first page is loaded through the refresh layout, which leads to the refresh listener
        // above.
        refreshLayout.startRefresh();
    }

    /**
     * The player and timer are only released when the activity is finishing or is being recreated
     * for a configuration change. A stop caused by going to the background leaves them in place.
     */
    @Override
    protected void onStop() {
        if (isFinishing() || isChangingConfigurations()) {
            cancelProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.unregisterMediaPlayListener(playListener);
                mediaPlayer.destroy();
            }
        }
        super.onStop();
    }

    @Nullable
    @Override
    public DynamicMessageContract.Presenter createPresenter() {
        return new DynamicMessagePresenter();
    }

    @Override
    public void showMessages(DynamicMessageResponse.Data data) {
        // One callback answers both refresh and load-more, so both indicators are finished here.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        // An empty cursor means this response answers a refresh.
        if (TextUtils.isEmpty(breakpoint)) {
            if (data.getItems().size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            messageAdapter.setData(data.getItems());
        } else {
            messageAdapter.addData(data.getItems());
        }
        // 20 is the page size passed to loadMessages. A shorter page is taken as the end of the
        // list, and a full one, as a refresh may bring, turns loading more back on.
        refreshLayout.setEnableLoadmore(data.getItems().size() >= 20);
        breakpoint = data.getBreakpoint();
    }

    /**
     * Obtained from the router on the first play and released in onStop.
     */
    private AudioPlayer mediaPlayer;

    /**
     * One listener for the whole activity. The play-start callback swaps the icon and starts the
     * timer, and the stop callback undoes it.
     */
    private AudioPlayer.MediaPlayListener playListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStart(long l) {
            if (audioStatusView != null) {
                audioStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            }
            startProgressTimer();
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onPlayStop() {
            if (audioStatusView != null) {
                audioStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            }
            cancelProgressTimer();
            // Resetting here means the next tap on the same area starts playback again instead of
            // toggling it off.
            playingPosition = -1;
            playingParentComment = false;
            audioStatusView = null;
            audioSecondsView = null;
        }
    };

    private void playAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mediaPlayer == null) {
            // The listener is registered once, at the moment the player is obtained.
            mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            mediaPlayer.registerMediaPlayListener(playListener);
        }
        mediaPlayer.play(url);
    }

    private void stopAudio() {
        // The call only acts while something is playing, so calls from the scroll listener while
        // idle do nothing.
        if (mediaPlayer != null && mediaPlayer.getIsPlaying()) {
            mediaPlayer.stop();
        }
    }

    private Disposable timerDisposable;

    private void startProgressTimer() {
        // Cancelling first keeps at most one timer ticking.
        cancelProgressTimer();
        // The first tick comes at 0 ms and then every 500 ms. Ticks are delivered on the main
        // thread because they update views.
        timerDisposable = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePlayPosition);
    }

    private void updatePlayPosition(Long aLong) throws Exception {
        if (mediaPlayer != null && audioSecondsView != null) {
            // Integer division truncates to whole seconds. For example, 2500 ms becomes 2, shown
            // as 2''.
            audioSecondsView.setText((mediaPlayer.getCurrentPosition() / 1000) + "''");
        }
    }

    private void cancelProgressTimer() {
        // Nulling the field after disposing lets the next start check begin from a clean state.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }
}

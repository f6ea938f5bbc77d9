/*
 * Shows one topic's title and a paged, pull-to-refresh list of the dynamics posted under it, and
 * lets the user act on each row. The topic id arrives as an intent extra. initData starts a
 * refresh whose listener asks the presenter for the first page. showTopic and showTimeLines take
 * the results, and showTimeLines keeps the breakpoint cursor for load-more. Row clicks go through
 * adapterListener to presenter actions whose show* callbacks update that row by adapter position.
 * Audio playback state (playingPosition and the playing row's views) is shared by the click
 * handler, the scroll listener and playListener, and onPlayStop resets it.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.event.dynamic.Vacant;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.TimeLineContract;
import com.miroro.oasis.mvp.presenter.TopicDynamicsPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.adapter.DynamicListAdapter;
import com.miroro.oasis.ui.dialog.OptionsSelectDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.widget.GridImageView.NineGridView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.gallery.GalleryImageItem;
import com.miroro.zues.widget.gallery.GalleryItem;
import com.miroro.zues.widget.photoview.PhotoTransitioner;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * @Description: 动态话题的详细信息和该话题下的所有动态
 */
public class DynamicTopicDetailActivity extends BaseMvpActivity implements TimeLineContract.View2 {
    /**
     * Read from the "topic_id" extra, or 0 when the extra is absent, and sent with every page
     * request.
     */
    private long topicId;
    /**
     * Stays null until showTopic runs, and the publish button ignores clicks until then.
     */
    private Topic topic;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Paging cursor: when it is empty, the next result replaces the list; otherwise the result is
     * appended. onRefresh sets it to empty and every showTimeLines call overwrites it.
     */
    private String breakpoint = "";
    private TwinklingRefreshLayout refreshLayout;
    private TextView titleView;
    private ImageView publishButton;
    private DynamicListAdapter dynamicAdapter;
    private Gallery iGallery;
    private AudioPlayer mediaPlayer;
    /**
     * Adapter position of the row whose audio is playing, or -1 when none; onPlayStop sets it back
     * to -1.
     */
    private int playingPosition = -1;
    /**
     * Set with audioSecondsView from the tapped row just before play, so the player listener and
     * the progress timer update that row; both are set to null on stop.
     */
    private ImageView audioPlayStatusView;
    private TextView audioSecondsView;
    private Disposable progressTimer;
    /**
     * Dispatches clicks on a row's child views by view id and image taps by grid index, sending
     * state changes to the presenter with the row position.
     */
    private DynamicListAdapter.OnDynamicItemListener adapterListener = new DynamicListAdapter.OnDynamicItemListener() {
        @Override
        public void onItemChildClick(RecyclerView.ViewHolder holder, int viewId) {
            // The position is taken at click time and passed to the presenter so its callback can
            // find the same row again.
            int position = holder.getAdapterPosition();
            final Dynamic dynamic = dynamicAdapter.getItem(position);
            // If there is no item for the position, the click does nothing.
            if (dynamic == null) {
                return;
            }
            if (viewId == R.id.iv_dynamic_follow) {
                // The current subscribe flag picks unfollow or follow; the flag itself changes
                // only in showSubscribed or showUnsubscribed.
                if (dynamic.getMeta().isSubscribe()) {
                    ((TimeLineContract.Presenter) presenter).unfollowUser(dynamic.getUser().getUid(), position);
                } else {
                    ((TimeLineContract.Presenter) presenter).followUser(dynamic.getUser().getUid(), position);
                }
            } else if (viewId == R.id.iv_dynamic_more) {
                // A row counts as the viewer's own only under third-party login and when the
                // poster uid, as a string, equals the stored user id. The result chooses the
                // single menu option: delete for own rows, report for all others.
                boolean isYours = LoginManager.getInstance().isThirdPartyLogin() && String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                OptionsSelectDialog optionsSelectDialog = new OptionsSelectDialog();
                optionsSelectDialog.setOptions(new String[]{isYours ? getString(R.string.menu_delete_dynamic) : getString(R.string.menu_report)});
                optionsSelectDialog.setListener(new OptionsSelectDialog.SelectDialogListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        // The menu has only one option, so which is not read and isYours decides
                        // the action.
                        if (isYours) {
                            ((TimeLineContract.Presenter) presenter).deleteDynamic(dynamic.getId(), position);
                        } else {
                            ReportUserDialog reportUserDialog = new ReportUserDialog();
                            Bundle bundle = new Bundle();
                            // The report dialog gets the poster's uid under the "uid" key.
                            bundle.putLong("uid", dynamic.getUser().getUid());
                            reportUserDialog.setArguments(bundle);
                            reportUserDialog.showDialog(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                optionsSelectDialog.showDialog(getSupportFragmentManager());
            } else if (viewId == R.id.tv_dynamic_zan) {
                if (dynamic.getMeta().isUp()) {
                    ((TimeLineContract.Presenter) presenter).unlikeDynamic(dynamic.getId(), position);
                } else {
                    ((TimeLineContract.Presenter) presenter).likeDynamic(dynamic.getId(), position);
                }
            } else if (viewId == R.id.tv_dynamic_comment) {
                DynamicDetailActivity.startDetail(DynamicTopicDetailActivity.this, dynamic.getId());
            } else if (viewId == R.id.tv_dynamic_topic_tag) {
                // Opens a new topic screen for the row's first topic entry.
                DynamicTopicDetailActivity.start(DynamicTopicDetailActivity.this, dynamic.getTopics().get(0).getId());
            } else if (viewId == R.id.view_dynamic_video_container) {
                // Plays the first attachment, opening the gallery from the row's video container
                // so the transition starts at it.
                showVideo(holder.itemView.findViewById(R.id.view_dynamic_video_container), dynamic.getAttachments().get(0));
            } else if (viewId == R.id.view_dynamic_audio_area) {
                // Tapping the playing row stops it. Tapping another row stops any current audio,
                // then records the new row and its views before play. For example, if row 3 is
                // playing and row 5 is tapped, row 3 is stopped and playingPosition becomes 5.
                if (position == playingPosition) {
                    stopAudio();
                } else {
                    if (playingPosition != -1) {
                        stopAudio();
                    }
                    playingPosition = position;
                    audioPlayStatusView = holder.itemView.findViewById(R.id.iv_dynamic_audio_play_status);
                    audioSecondsView = holder.itemView.findViewById(R.id.tv_dynamic_audio_seconds);
                    playAudio(dynamic.getAttachments().get(0).getUrl());
                }
            } else if (viewId == R.id.tv_dynamic_music_sing) {
                // Any playing audio is stopped before the sing screen opens.
                if (playingPosition != -1) {
                    stopAudio();
                }
                DynamicMusicGoOnSingActivity.start(getContext(), dynamic.getMeta().getMusic(), dynamic.getId());
            } else {
                // Any other view id opens the detail through start, not through startDetail, which
                // is used by the comment button.
                DynamicDetailActivity.start(DynamicTopicDetailActivity.this, dynamic.getId());
            }
        }

        @Override
        public void onImageClick(int position, NineGridView layout, int imagePosition) {
            // imagePosition picks both the grid child the transition starts from and the page the
            // gallery opens on.
            final Dynamic dynamic = dynamicAdapter.getItem(position);
            List<Dynamic.Attachment> attachments = dynamic.getAttachments();
            showAttachmentImages(imagePosition, layout.getChildAt(imagePosition), attachments);
        }
    };

    /**
     * Puts the id under "topic_id", the key initViews reads back.
     */
    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, DynamicTopicDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    /**
     * Returns the presenter as TimeLineContract.Presenter, the type that the casts of presenter in
     * this class rely on.
     */
    @Nullable
    public TimeLineContract.Presenter newPresenter() {
        return new TopicDynamicsPresenter();
    }

    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_topic_detail;
    }

    @Override
    protected void initViews() {
        // Lets onDynamicPublishSuccess receive bus events; onDestroy unregisters.
        EventBus.register(this);
        topicId = getIntent().getLongExtra("topic_id", 0);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.iv_topic_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_topic_title);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_topic_dynamic_list);
        refreshLayout.setOverScrollRefreshShow(false);
        ProgressLayout headView = new ProgressLayout(this);
        headView.setColorSchemeColors(new int[]{Color.parseColor("#ff6677")});
        refreshLayout.setHeaderView(headView);
        refreshLayout.setFloatRefresh(true);
        // Both paths request pages of 20. Refresh clears the cursor and turns load-more back on,
        // because showTimeLines turns it off after a short page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                breakpoint = "";
                DynamicTopicDetailActivity.this.refreshLayout.setEnableLoadmore(true);
                ((TimeLineContract.Presenter) presenter).loadTopicDynamics(topicId, 20, breakpoint);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                ((TimeLineContract.Presenter) presenter).loadTopicDynamics(topicId, 20, breakpoint);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_topic_dynamic_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        dynamicAdapter = new DynamicListAdapter();
        // Topic tags are hidden in rows because every row belongs to this topic.
        dynamicAdapter.setHideTopics(true);
        dynamicAdapter.setListener(adapterListener);
        recyclerView.setAdapter(dynamicAdapter);
        HorizonalDecoration.Builder decoration = new HorizonalDecoration.Builder(this);
        decoration.setColor(Color.parseColor("#F0F2F6")).setSize(DensityUtils.dp2px(this, 5.0F));
        recyclerView.addItemDecoration(decoration.build());
        // Change animations are turned off so that notifyItemChanged after a like or follow
        // redraws the row without a cross-fade.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Stops audio when the playing row scrolls outside the visible range. With nothing
        // playing, -1 falls below any first position, but stopAudio only acts while the player is
        // playing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (playingPosition < firstPosition || playingPosition > lastPosition) {
                    stopAudio();
                }
            }
        });

        publishButton = (ImageView) findViewById(R.id.iv_topic_dynamic_publish);
        publishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (topic == null) {
                    return;
                }
                // Topic type 1 opens music selection; every other type opens the plain publish
                // screen with the topic.
                if (topic.getType() == 1) {
                    DynamicMusicSelectActivity.start(DynamicTopicDetailActivity.this, topic);
                } else {
                    DynamicPublishActivity.startWithTopic(DynamicTopicDetailActivity.this, topic);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first load goes through the refresh listener, so it starts with an empty cursor.
        refreshLayout.startRefresh();
    }

    @Override
    protected void onDestroy() {
        // Resources are released when the activity is destroyed, including recreation. A stop
        // from going to the background keeps the bus registration and the player. The player is
        // stopped before its listener is removed and it is destroyed.
        EventBus.unregister(this);
        // The timer is disposed first so no tick reads the player while it is torn down.
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.unregisterMediaPlayListener(playListener);
            mediaPlayer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the gallery is visible, back presses the gallery's own back view to close it
        // instead of finishing the activity.
        if (iGallery != null && iGallery.getVisibility() == View.VISIBLE) {
            iGallery.findViewById(R.id.ivBack).performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onDynamicPublishSuccess(Vacant vacant) {
        // A new publish reloads the list from the first page.
        refreshLayout.startRefresh();
    }

    @Override
    public void showTopic(Topic topic) {
        this.topic = topic;
        // The title is prefixed with "#". The publish button only becomes visible here, and type 1
        // swaps in the music icon.
        titleView.setText("#" + this.topic.getTitle());
        publishButton.setVisibility(View.VISIBLE);
        if (this.topic.getType() == 1) {
            publishButton.setImageResource(R.drawable.ic_dynamic_music_publish);
        }
    }

    @Override
    public void showTimeLines(TimeLines timeLines) {
        // Both indicators are ended because the result may answer either a refresh or a load-more.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        // An empty cursor means this is the first page, so it replaces the list and the empty view
        // shows only when zero items came back. Later pages are appended.
        if (TextUtils.isEmpty(breakpoint)) {
            if (timeLines.getItems().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            dynamicAdapter.setDynamics(timeLines.getItems());
        } else {
            dynamicAdapter.appendDynamics(timeLines.getItems());
        }
        // A page shorter than the request size ends paging: 20 items keep load-more enabled, while
        // 12 disable it until the next refresh.
        if (timeLines.getItems().size() < 20) {
            refreshLayout.setEnableLoadmore(false);
        }
        // The cursor is stored after the empty check above, so this page was judged by the
        // previous cursor.
        breakpoint = timeLines.getBreakpoint();
    }

    @Override
    public void showSubscribed(int position) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        // The flag is set locally and the row is redrawn, with no reload from the server.
        dynamic.getMeta().setSubscribe(true);
        dynamicAdapter.notifyItemChanged(position);
        ToastUtils.showRes(this, R.string.subscribe_success);
    }

    @Override
    public void showUnsubscribed(int position) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setSubscribe(false);
        dynamicAdapter.notifyItemChanged(position);
        ToastUtils.showRes(this, R.string.unsubscribe_success);
    }

    @Override
    public void showTimeLineDeleted(int position) {
        // The toast shows in every case, but the row is removed only for a position inside the
        // list. It is removed from the adapter's list directly and notifyItemRemoved shifts the
        // rows after it.
        ToastUtils.show(this, "删除成功");
        if (position >= 0 && position < dynamicAdapter.getItemCount()) {
            dynamicAdapter.getDynamics().remove(position);
            dynamicAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void showLiked(int position, long upCount) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setUp(true);
        // The like count comes from the presenter's callback, not from a local increment.
        dynamic.setUpCount(upCount);
        // Adds the current user to the liker avatars only when that list exists and has fewer than
        // three entries.
        if (dynamic.getMeta().getParsers() != null && dynamic.getMeta().getParsers().size() < 3) {
            User user = new User();
            user.setUid(Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
            user.setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
            dynamic.getMeta().getParsers().add(user);
        }
        dynamicAdapter.notifyItemChanged(position);
    }

    @Override
    public void showUnliked(int position, long upCount) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setUp(false);
        dynamic.setUpCount(upCount);
        // Finds the first liker whose uid, as a string, equals the current user id and removes it.
        // If none matches, the list is left unchanged.
        int delete = -1;
        for (int i = 0; dynamic.getMeta().getParsers() != null && i < dynamic.getMeta().getParsers().size(); i++) {
            if (String.valueOf(dynamic.getMeta().getParsers().get(i).getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                delete = i;
                break;
            }
        }
        if (delete != -1) {
            dynamic.getMeta().getParsers().remove(delete);
        }
        dynamicAdapter.notifyItemChanged(position);
    }

    private void showAttachmentImages(int position, View transitView, List<Dynamic.Attachment> attachments) {
        List<GalleryImageItem> galleryImageItemList = new ArrayList<>();
        // Null attachments are skipped. The others become gallery items with only their url set.
        for (Dynamic.Attachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            GalleryImageItem galleryImageItem = new GalleryImageItem();
            galleryImageItem.setUrl(attachment.getUrl());
            galleryImageItemList.add(galleryImageItem);
        }
        showGallery(galleryImageItemList, position, transitView, false);
    }

    private void showVideo(View transitView, Dynamic.Attachment attachment) {
        // Builds a one-item, non-local gallery list carrying the video and cover urls, and opens
        // it at index 0 with the video transition.
        List<GalleryItem> videoItemList = new ArrayList<>();
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.setVideoUrl(attachment.getUrl());
        galleryItem.setCoverUrl(attachment.getCover());
        galleryItem.setLocal(false);
        galleryItem.setType(2);
        videoItemList.add(galleryItem);
        showGallery(videoItemList, 0, transitView, true);
    }

    /**
     * An empty list does nothing. The gallery opens only when both the root view and the gallery
     * view are found, and the same list is passed as both data arguments.
     */
    public void showGallery(List<?> list, int position, View transitView, boolean isVideo) {
        if (list.isEmpty()) {
            return;
        }
        View containerView = findViewById(R.id.view_root);
        iGallery = (Gallery) findViewById(R.id.expand_image);
        if (containerView != null && iGallery != null) {
            PhotoTransitioner photoTransitioner = new PhotoTransitioner(containerView, iGallery);
            photoTransitioner.setFullScreen(true);
            photoTransitioner.openFromView(transitView, isVideo);
            iGallery.setData(list, list, photoTransitioner, 1, null, position,
                    false, false);
            iGallery.setFullscreen(true);
            iGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPlayStart sets the playing icon and starts the seconds timer. onPlayStop restores the
     * icon, stops the timer and clears all playing state, so the next tap starts fresh. Completion
     * does nothing here.
     */
    private AudioPlayer.MediaPlayListener playListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStart(long av) {
            if (audioPlayStatusView != null) {
                audioPlayStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            }
            startProgressTimer();
        }

        @Override
        public void onPlayComplete() {

        }

        @Override
        public void onPlayStop() {
            if (audioPlayStatusView != null) {
                audioPlayStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            }
            stopProgressTimer();
            playingPosition = -1;
            audioPlayStatusView = null;
            audioSecondsView = null;
        }
    };

    private void playAudio(String audioUrl) {
        // An empty url leaves the player untouched.
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        // The player is fetched once, on first play, and its listener is registered only then.
        // onDestroy unregisters it.
        if (mediaPlayer == null) {
            mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            mediaPlayer.registerMediaPlayListener(playListener);
        }
        mediaPlayer.play(audioUrl);
    }

    private void stopAudio() {
        // Calls stop only while the player reports playing, so frequent calls from the scroll
        // listener do nothing when idle.
        if (mediaPlayer != null && mediaPlayer.getIsPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void startProgressTimer() {
        // Any running timer is disposed first so that only one ticks at a time.
        stopProgressTimer();
        // Refresh the played seconds of the current audio every 500 ms on the main thread
        progressTimer = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (mediaPlayer != null && audioSecondsView != null) {
                        // Whole seconds come from integer division of the player position: 2750 ms
                        // gives 2, shown as 2 followed by two quote marks.
                        audioSecondsView.setText(mediaPlayer.getCurrentPosition() / 1000 + "''");
                    }
                });
    }

    private void stopProgressTimer() {
        // The field is cleared after dispose so later calls skip it until a new timer starts.
        if (progressTimer != null && !progressTimer.isDisposed()) {
            progressTimer.dispose();
            progressTimer = null;
        }
    }
}

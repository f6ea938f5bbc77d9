/*
 * Shows one user's timeline posts in a paged RecyclerView, sends user actions such as follow,
 * like, delete and report to a timeline presenter, and applies the presenter's results back to the
 * adapter's items. Paging state (breakpoint, hasMore, loading) is shared by the scroll listener,
 * refresh() and showTimeLine(): a request sets loading, and showTimeLine clears it and stores the
 * next breakpoint. Inline audio playback tracks one row at a time through playingPosition and the
 * row's status views, which the player listener and a 500 ms progress timer update. Bus events can
 * trigger a full reload, and onDestroyView releases the bus registration, timer and player.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.dynamic.OffsetCount;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.TimeLineFeedContract;
import com.miroro.oasis.mvp.presenter.TimelinePresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.dynamic.DynamicDetailActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicMusicGoOnSingActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicTopicDetailActivity;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.adapter.DynamicListAdapter;
import com.miroro.oasis.ui.dialog.OptionsSelectDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.widget.GridImageView.NineGridView;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.miroro.zues.widget.gallery.GalleryImageItem;
import com.miroro.zues.widget.gallery.GalleryItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.rxjava.annotation.Subscribe;

public class PersonalDynamicFragment extends BaseMvpFragment implements TimeLineFeedContract.View2 {
    /**
     * Read from the "data_user_id" argument; it stays 0 when there are no arguments and becomes -1
     * when the key is absent.
     */
    private long userId;
    /**
     * Only set when the session is a third-party login; otherwise it keeps its default of false.
     */
    private boolean isOwnProfile;

    private RecyclerView recyclerView;
    private DynamicListAdapter adapter;
    private View emptyView;
    private AudioPlayer mediaPlayer;
    private Disposable progressDisposable;
    private ImageView audioStatusImage;
    private TextView audioSecondsText;

    /**
     * Adapter position of the row whose audio is playing, or -1 when none is; the views below
     * belong to that row.
     */
    private int playingPosition = -1;
    /**
     * Paging cursor from the last response; an empty value means the next result is a first page
     * that replaces the list.
     */
    private String breakpoint = "";
    private boolean hasMore = true;
    private boolean loading = false;

    /**
     * Handles every click inside a row and maps the clicked view id to a presenter call, a dialog,
     * another screen or audio playback.
     */
    private DynamicListAdapter.OnDynamicItemListener itemListener = new DynamicListAdapter.OnDynamicItemListener() {
        @Override
        public void onImageClick(int position, NineGridView sourceView, int clickIndex) {
            showImageGallery(clickIndex, sourceView.getChildAt(clickIndex), adapter.getItem(position).getAttachments());
        }

        @Override
        public void onItemChildClick(final RecyclerView.ViewHolder holder, int clickId) {
            // The position is read at click time and passed to the presenter, so the show*
            // callbacks update the same row.
            final int position = holder.getAdapterPosition();
            final Dynamic dynamic = adapter.getItem(position);
            if (dynamic == null) {
                return;
            }
            if (clickId == R.id.iv_dynamic_follow) {
                if (dynamic.getMeta().isSubscribe()) {
                    ((TimeLineFeedContract.Presenter) presenter).unsubscribeUser(dynamic.getUser().getUid(), position);
                } else {
                    ((TimeLineFeedContract.Presenter) presenter).subscribeUser(dynamic.getUser().getUid(), position);
                }
            } else if (clickId == R.id.iv_dynamic_more) {
                // A post counts as the user's own only under a third-party login, when the post
                // author's uid as text equals the logged-in user id.
                boolean isOwnDynamic = false;
                if (LoginManager.getInstance().isThirdPartyLogin()) {
                    if (String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                        isOwnDynamic = true;
                    }
                }
                OptionsSelectDialog dialog = new OptionsSelectDialog();
                // The dialog holds a single option: delete for the user's own post, report for
                // anyone else's.
                dialog.setOptions(new String[]{getString(isOwnDynamic ? R.string.menu_delete_dynamic : R.string.menu_report)});
                final boolean canDelete = isOwnDynamic;
                dialog.setListener(new OptionsSelectDialog.SelectDialogListener() {
                    @Override
                    public void onOptionSelected(int optionPosition) {
                        // The chosen index is ignored; the action depends only on whether the post
                        // is the user's own.
                        if (canDelete) {
                            ((TimeLineFeedContract.Presenter) presenter).deleteTimeline(dynamic.getId(), position);
                        } else {
                            ReportUserDialog reportDialog = new ReportUserDialog();
                            Bundle args = new Bundle();
                            args.putLong("uid", dynamic.getUser().getUid());
                            reportDialog.setArguments(args);
                            reportDialog.showDialog(getChildFragmentManager());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.showDialog(getChildFragmentManager());
            } else if (clickId == R.id.tv_dynamic_zan) {
                if (dynamic.getMeta().isUp()) {
                    ((TimeLineFeedContract.Presenter) presenter).unlikeTimeline(dynamic.getId(), position);
                } else {
                    ((TimeLineFeedContract.Presenter) presenter).likeTimeline(dynamic.getId(), position);
                }
            } else if (clickId == R.id.tv_dynamic_comment) {
                /**打开动态详情*/
                DynamicDetailActivity.startDetail(getActivity(), dynamic.getId());
            } else if (clickId == R.id.tv_dynamic_topic_tag) {
                // Opens the first topic of the post.
                DynamicTopicDetailActivity.start(getActivity(), dynamic.getTopics().get(0).getId());
            }else if (clickId == R.id.view_dynamic_video_container) {
                // Video rows pass their first attachment together with the container view that the
                // gallery opens from.
                showVideo(holder.itemView.findViewById(R.id.view_dynamic_video_container), dynamic.getAttachments().get(0));
            } else if (clickId == R.id.view_dynamic_audio_area) {
                // Tapping the row that is already playing stops it, and tapping another row stops
                // the current playback first before switching.
                if (position == playingPosition) {
                    stopAudio();
                } else {
                    if (playingPosition != -1) {
                        stopAudio();
                    }
                    playingPosition = position;
                    // These row views are stored so the player listener and progress timer can
                    // update the row while it plays.
                    audioStatusImage = (ImageView) holder.itemView.findViewById(R.id.iv_dynamic_audio_play_status);
                    audioSecondsText = (TextView) holder.itemView.findViewById(R.id.tv_dynamic_audio_seconds);
                    playAudio(dynamic.getAttachments().get(0).getUrl());
                }
            } else if (clickId == R.id.tv_dynamic_music_sing) {
                DynamicMusicGoOnSingActivity.start(getContext(), dynamic.getMeta().getMusic(), dynamic.getId());
            } else {
                // Any other click id opens the post's detail screen.
                DynamicDetailActivity.start(getActivity(), dynamic.getId());
            }
        }
    };

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initViews() {
        if (getArguments() != null) {
            // The default -1 covers arguments that were set without a user id.
            userId = getArguments().getLong("data_user_id", -1);
        }
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            // The profile is the user's own when the logged-in id string equals userId in text
            // form, e.g. "42" matches 42.
            if ((LoginManager.getInstance().getUserInfo().mUserID).equals(userId + "")) {
                isOwnProfile = true;
            } else {
                isOwnProfile = false;
            }
        }

        recyclerView = (RecyclerView) findView(R.id.rv_dynamics);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicListAdapter();
        // Layout mode 1 is passed to the adapter as is; its effect is defined inside the adapter.
        adapter.setLayoutMode(1);
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
        final HorizonalDecoration.Builder decorationBuilder = new HorizonalDecoration.Builder(getActivity());
        decorationBuilder.setColor(Color.parseColor("#F0F2F6")).setSize(DensityUtils.dp2px(getActivity(), 5f));
        recyclerView.addItemDecoration(decorationBuilder.build());
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Stops playback once the playing row scrolls out of view; with playingPosition
                // -1, stopAudio only acts if the player is actually playing.
                if (playingPosition < firstPosition || playingPosition > lastPosition) {
                    stopAudio();
                }
                if (!loading && hasMore) {
                    // Loads the next page when the last visible row is one of the final two, e.g.
                    // with 20 items a last visible index of 18 starts a load; the loading flag
                    // keeps repeated scroll events from sending a second request.
                    if (lastPosition >= adapter.getItemCount() - 2) {
                        loading = true;
                        ((TimeLineFeedContract.Presenter) presenter).loadTimeLineFeedBy(userId, 20, breakpoint);
                    }
                }
            }
        });
        emptyView = findView(R.id.empty_view);
        // Registers for the @Subscribe events handled in onMessageEvent; onDestroyView unregisters
        // it.
        EventBus.register(this);
    }

    @Override
    protected void initData() {
        // The first page is loaded only under a third-party login; otherwise the list stays empty
        // until refresh().
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            loading = true;
            ((TimeLineFeedContract.Presenter) presenter).loadTimeLineFeedBy(userId, 20, breakpoint);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_dynamic;
    }

    @Override
    public void onDestroyView() {
        // Teardown unregisters from the bus, cancels the progress timer, then stops, detaches and
        // destroys the player, and clears the field so playAudio obtains a new player next time.
        EventBus.unregister(this);
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.unregisterMediaPlayListener(mediaPlayListener);
            mediaPlayer.destroy();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    /***刷新个人动态*/
    public void refresh() {
        // A call made before the view exists or after it is destroyed is ignored.
        if (getView() == null) {
            return;
        }
        loading = true;
        hasMore = true;
        // Clearing the cursor makes showTimeLine treat the response as a first page and replace
        // the adapter's list.
        breakpoint = "";
        ((TimeLineFeedContract.Presenter) presenter).loadTimeLineFeedBy(userId, 20, breakpoint);
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope){
        switch (envelope.code) {
            case 0:
            case 4:
            case 11:
                // Codes 0, 4 and 11 reload the list; on the user's own profile the id is first
                // read again from the login session.
                if (isOwnProfile) {
                    userId = AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID);
                }
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the fragment with the user id stored under the key that initViews reads.
     */
    public static PersonalDynamicFragment newInstance(long userId) {
        PersonalDynamicFragment fragment = new PersonalDynamicFragment();
        Bundle args = new Bundle();
        args.putLong("data_user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from createPresenter; the presenter is cast to TimeLineFeedContract.Presenter
     * everywhere in this fragment.
     */
    public TimeLineFeedContract.Presenter newPresenter() {
        return new TimelinePresenter();
    }

    /**
     * Confirms a follow by marking the row's meta as subscribed and redrawing that row; an unknown
     * position returns early.
     */
    @Override
    public void showSubscribed(int position) {
        Dynamic dynamic = adapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setSubscribe(true);
        adapter.notifyItemChanged(position);
        ToastUtils.showRes(getActivity(), R.string.subscribe_success);
    }

    @Override
    public void showUnsubscribed(int position) {
        Dynamic dynamic = adapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setSubscribe(false);
        adapter.notifyItemChanged(position);
        ToastUtils.showRes(getActivity(), R.string.unsubscribe_success);
    }

    @Override
    public void showFeedRemoved(int position) {
        ToastUtils.show(getActivity(), "删除成功");
        // The position was captured when the dialog opened, so it is checked against the current
        // item count before the row is removed.
        if (position>=0 && position<adapter.getItemCount()){
            adapter.getDynamics().remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void showLiked(int position, long upCount) {
        Dynamic dynamic = adapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setUp(true);
        dynamic.setUpCount(upCount);
        // Adds the current user's uid and avatar to the likers list only when that list exists and
        // holds fewer than three users, e.g. two entries become three and three stay three.
        if (dynamic.getMeta().getParsers() != null && dynamic
                .getMeta()
                .getParsers()
                .size() < 3) {
            User user = new User();
            user.setUid(Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
            user.setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
            dynamic.getMeta().getParsers().add(user);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showUnliked(int position, long upCount) {
        Dynamic dynamic = adapter.getItem(position);
        if (dynamic == null) {
            return;
        }
        dynamic.getMeta().setUp(false);
        dynamic.setUpCount(upCount);
        int location = -1;
        // Finds the first liker whose uid as text equals the logged-in id, then removes it after
        // the loop so the list does not change while it is being scanned.
        for (int i = 0; dynamic.getMeta().getParsers() != null && i < dynamic.getMeta().getParsers().size(); i++) {
            if (String.valueOf(dynamic.getMeta().getParsers().get(i).getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                location = i;
                break;
            }
        }
        if (location != -1) {
            dynamic.getMeta().getParsers().remove(location);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showTimeLine(TimeLines timeLines) {
        // A missing response only clears the loading flag, so paging can be tried again and
        // hasMore stays as it was.
        if (timeLines == null || timeLines.getItems() == null) {
            loading = false;
            return;
        }
        // Posts the user id and the response's total count to other bus subscribers.
        EventBus.post(new OffsetCount(userId, timeLines.getCount()));
        List<Dynamic> dynamics = timeLines.getItems();
        // An empty cursor means a first page: a non-empty result replaces the list, and an empty
        // one shows the empty view instead of the RecyclerView.
        if (TextUtils.isEmpty(breakpoint)) {
            if (dynamics.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setDynamics(dynamics);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            adapter.appendDynamics(dynamics);
        }
        // A page shorter than the requested 20 items marks the end, e.g. 13 items stop any further
        // loads until refresh() resets hasMore.
        if (dynamics.size() < 20) {
            hasMore = false;
        }
        // The cursor is stored after the first-page check, so that check uses the cursor the
        // request was sent with.
        breakpoint = timeLines.getBreakpoint();
        loading = false;
    }

    /***展示图片*/
    private void showImageGallery(int index, View sourceView, List<Dynamic.Attachment> attachments) {
        // Null attachments are skipped, and each remaining one becomes an image gallery item with
        // its URL.
        List imageItems = new ArrayList<>();
        for (Dynamic.Attachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            GalleryImageItem item = new GalleryImageItem();
            item.setUrl(attachment.getUrl());
            imageItems.add(item);
        }
        // The gallery is shown by the host activity; inside any host other than these two, the
        // click does nothing.
        if (getActivity() instanceof OasisActivity) {
            ((OasisActivity) getActivity()).showGallery(imageItems, index, sourceView, false);
        } else if (getActivity() instanceof PersonalHomepageActivity) {
            ((PersonalHomepageActivity) getActivity()).showGallery(imageItems, index, sourceView, false);
        }
    }

    /**播放视频*/
    private void showVideo(View imageContainer, Dynamic.Attachment attachment) {
        // Builds one remote gallery item of type 2 with video and cover URLs, opened at index 0
        // with the last flag true, where images pass false.
        List items = new ArrayList<>();
        GalleryItem item = new GalleryItem();
        item.setVideoUrl(attachment.getUrl());
        item.setCoverUrl(attachment.getCover());
        item.setLocal(false);
        item.setType(2);
        items.add(item);
        if (getActivity() instanceof OasisActivity) {
            ((OasisActivity) getActivity()).showGallery(items, 0, imageContainer, true);
        } else if (getActivity() instanceof PersonalHomepageActivity) {
            ((PersonalHomepageActivity) getActivity()).showGallery(items, 0, imageContainer, true);
        }
    }

    private void playAudio(String url) {
        // An empty URL returns before the player is created or playingPosition is reset, so the
        // row stays marked as playing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mediaPlayer == null) {
            // The player is obtained from the router on first use and keeps one listener
            // registered until onDestroyView.
            mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            mediaPlayer.registerMediaPlayListener(mediaPlayListener);
        }
        mediaPlayer.play(url);
    }

    private void stopAudio() {
        // Stops only while the player reports that it is playing, so extra calls from scrolling do
        // nothing.
        if (mediaPlayer != null && mediaPlayer.getIsPlaying()) {
            mediaPlayer.stop();
        }
    }

    private AudioPlayer.MediaPlayListener mediaPlayListener = new AudioPlayer.MediaPlayListener() {

        @Override
        public void onPlayStart(long percentage) {
            if (audioStatusImage != null) {
                audioStatusImage.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            }
            // Each start restarts the progress timer for the row whose views were stored at click
            // time.
            startProgressTimer();
        }

        @Override
        public void onPlayStop() {
            if (audioStatusImage != null) {
                audioStatusImage.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            }
            stopProgressTimer();
            // Stopping resets the row's icon and clears all playback tracking, so the next tap on
            // any row starts fresh playback.
            playingPosition = -1;
            audioStatusImage = null;
            audioSecondsText = null;
        }

        @Override
        public void onPlayComplete() {

        }
    };

    private void startProgressTimer() {
        // Any running timer is cancelled first, so only one interval ever updates the text.
        stopProgressTimer();
        // Ticks right away and then every 500 ms, delivered on the main thread so the TextView can
        // be updated.
        progressDisposable = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                updateAudioProgress(aLong);
            }
        });
    }

    private void updateAudioProgress(Long aLong) throws Exception {
        if (mediaPlayer != null && audioSecondsText != null) {
            // The player position is treated as milliseconds and shown in whole seconds, e.g. 3700
            // becomes "3''".
            audioSecondsText.setText((mediaPlayer.getCurrentPosition() / 1000) + "''");
        }
    }

    private void stopProgressTimer() {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
            // The field is cleared after dispose, so later calls see null and skip.
            progressDisposable = null;
        }
    }
}

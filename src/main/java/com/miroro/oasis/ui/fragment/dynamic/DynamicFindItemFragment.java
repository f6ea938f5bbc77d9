/*
 * Shows a horizontal row of topics above a vertical list of posts and handles every tap inside a
 * post. Taps on post items arrive through one listener that branches on the view id: follow, like
 * and delete go to the presenter with the adapter position, and the presenter answers through the
 * show*Result methods, which change the item's meta and refresh that row. One audio player is
 * fetched on first use and shared by all rows. playingPosition and the two cached views track the
 * single playing row, and onPlayStop clears them again. Images and video open in the gallery of
 * the first OasisActivity on the activity stack.
 */
package com.miroro.oasis.ui.fragment.dynamic;

import android.app.Activity;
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
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.LikeContract;
import com.miroro.oasis.mvp.presenter.DynamicItemPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.dynamic.DynamicDetailActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicMusicGoOnSingActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicTopicDetailActivity;
import com.miroro.oasis.ui.adapter.DynamicListAdapter;
import com.miroro.oasis.ui.dialog.OptionsSelectDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.widget.GridImageView.NineGridView;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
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

/**
 * @ClassName: DynamicFindItemFragment
 * @Description: 动态发现
 */
public class DynamicFindItemFragment extends BaseMvpFragment implements LikeContract.View2 {
    /**
     * Topic row, filled by showTopics; a tap on a topic opens that topic's detail screen.
     */
    private RecyclerView topicRecyclerView;
    private CommonRecyclerViewAdapter<Topic> topicAdapter;
    private RecyclerView dynamicRecyclerView;
    private DynamicListAdapter dynamicAdapter;

    /**
     * Hidden by showDynamics once a non-empty list arrives; nothing in this class shows it again.
     */
    private View emptyView;

    /**
     * Fetched from the Router on the first playAudio call and released and set to null in
     * onDestroyView, so a later play fetches a fresh one.
     */
    private AudioPlayer audioPlayer;
    /**
     * Handle of the 500 ms progress ticker; kept so that at most one ticker runs.
     */
    private Disposable progressDisposable;
    /**
     * The play-status icon and seconds label of the row that is playing; both are null whenever
     * nothing plays.
     */
    private ImageView audioPlayStatusView;
    private TextView audioSecondsView;
    /**
     * Adapter position of the row whose audio is playing, or -1 for none; onPlayStop resets it.
     */
    private int playingPosition = -1;
    private DynamicListAdapter.OnDynamicItemListener dynamicItemListener = new DynamicListAdapter
            .OnDynamicItemListener() {
        // Looks up the post at the holder's current adapter position and dispatches on actionType.
        // A null item ends the call, which guards a holder that has no valid position.
        @Override
        public void onItemChildClick(RecyclerView.ViewHolder viewHolder, int actionType) {
            int position = viewHolder.getAdapterPosition();
            Dynamic dynamic = dynamicAdapter.getItem(position);
            if (null == dynamic) {
                return;
            }
            // The follow button toggles: a post whose author is already subscribed sends unfollow,
            // otherwise follow. The position is passed along so the result callback can update the
            // same row.
            if (actionType == R.id.iv_dynamic_follow) {
                if (dynamic.getMeta().isSubscribe()) {
                    ((LikeContract.Presenter) presenter).unfollow(dynamic.getUser().getUid(),
                            position);
                } else {
                    ((LikeContract.Presenter) presenter).follow(dynamic.getUser().getUid(), position);
                }
            } else if (actionType == R.id.iv_dynamic_more) {
                // The user owns the post only when logged in and the author's numeric uid, written
                // as a string, equals the session's mUserID.
                boolean isOwner = false;
                if (LoginManager.getInstance().isUserLoggedIn()) {
                    isOwner = String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance()
                            .getUserInfo().mUserID);
                }
                OptionsSelectDialog dialog = new OptionsSelectDialog();
                // The menu has exactly one entry: delete for the owner, report for anyone else.
                dialog.setOptions(new String[]{getString(isOwner ? R.string.menu_delete_dynamic : R.string.menu_report)});
                // A final copy of isOwner so the anonymous listener below can capture it.
                final boolean owner = isOwner;
                dialog.setListener(new OptionsSelectDialog.SelectDialogListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        // The which index is not checked; with a single option, any selection runs
                        // delete or report.
                        if (owner) {
                            ((LikeContract.Presenter) presenter).deleteDynamic(dynamic.getId(),
                                    position);
                        } else {
                            // The report dialog gets the author's uid under the key "uid".
                            ReportUserDialog reportUserDialog = new ReportUserDialog();
                            Bundle bundle = new Bundle();
                            bundle.putLong("uid", dynamic.getUser().getUid());
                            reportUserDialog.setArguments(bundle);
                            reportUserDialog.showDialog(getChildFragmentManager());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.showDialog(getChildFragmentManager());
            } else if (actionType == R.id.tv_dynamic_zan) {
                // The like button toggles on meta.isUp: unlike if already liked, like otherwise.
                // The answer arrives in showLikeResult or showUnlikeResult.
                if (dynamic.getMeta().isUp()) {
                    ((LikeContract.Presenter) presenter).unlike(dynamic.getId(), position);
                } else {
                    ((LikeContract.Presenter) presenter).like(dynamic.getId(), position);
                }
            } else if (actionType == R.id.tv_dynamic_comment) {
                DynamicDetailActivity.startDetail(getActivity(), dynamic.getId());
            } else if (actionType == R.id.tv_dynamic_topic_tag) {
                // Only the first topic of the post is opened, so the tag is expected only on posts
                // with at least one topic.
                DynamicTopicDetailActivity.start(getActivity(), dynamic.getTopics()
                        .get(0).getId());
            } else if (actionType == R.id.view_dynamic_video_container) {
                // Plays the post's first attachment, using the clicked container as the view the
                // gallery opens from.
                playVideo(viewHolder.itemView.findViewById(R.id.view_dynamic_video_container),
                        dynamic.getAttachments().get(0));
            } else if (actionType == R.id.view_dynamic_audio_area) {
                //语音
                if (position == playingPosition) {
                    //停止播放
                    stopAudio();
                } else {
                    // A different row is already playing, so its clip is stopped before this row's
                    // views are recorded.
                    if (playingPosition != -1) {
                        stopAudio();
                    }
                    playingPosition = position;
                    audioPlayStatusView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_dynamic_audio_play_status);
                    audioSecondsView = viewHolder.itemView.findViewById(R.id.tv_dynamic_audio_seconds);
                    // Plays the first attachment's url; playAudio returns early for an empty url.
                    playAudio(dynamic.getAttachments().get(0).getUrl());
                }
            } else if (actionType == R.id.tv_dynamic_music_sing) {
                //跟唱
                DynamicMusicGoOnSingActivity.start(getContext(), dynamic.getMeta().getMusic(), dynamic.getId());
            } else {
                //跳转详情
                DynamicDetailActivity.start(getActivity(), dynamic.getId());
            }
        }

        @Override
        public void onImageClick(int position, NineGridView gridView, int index) {
            // Opens the gallery at the tapped index, with the tapped child cell as the source
            // view.
            showImageGallery(index, gridView.getChildAt(index),
                    dynamicAdapter.getItem(position).getAttachments());
        }
    };

    /**
     * The player calls these methods to switch the cached icon between playing and to-play and to
     * run the seconds ticker.
     */
    private AudioPlayer.MediaPlayListener audioPlayListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStart(long duration) {
            if (audioPlayStatusView != null) {
                audioPlayStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            }
            // Starts the ticker only once playback has really begun, so the label does not count
            // before sound starts.
            startProgressTimer();
        }

        @Override
        public void onPlayStop() {
            if (audioPlayStatusView != null) {
                audioPlayStatusView.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            }
            stopProgressTimer();
            // Clearing the views and the position here makes the next tap on any row start fresh,
            // including a tap on the same row.
            audioPlayStatusView = null;
            audioSecondsView = null;
            playingPosition = -1;
        }

        @Override
        public void onPlayComplete() {

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_find_item;
    }

    @Override
    protected void initViews() {
        topicRecyclerView = findView(R.id.rv_topic_list);
        // The topic list scrolls sideways.
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topicAdapter = new CommonRecyclerViewAdapter<Topic>(R.layout.item_find_topic, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                DynamicTopicDetailActivity.start(getActivity(), topicAdapter.getItem(pos).getId());
            }
        }) {
            @Override
            public void bindItem(ViewHolder viewHolder, Topic item) {
                viewHolder.setText(R.id.tv_dynamic_topic_tag, item.getTitle());
            }
        };
        topicRecyclerView.setAdapter(topicAdapter);

        dynamicRecyclerView = findView(R.id.rv_dynamics);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dynamicRecyclerView.setLayoutManager(layoutManager);
        // The listener must be set before items bind so that every tap reaches
        // dynamicItemListener.
        dynamicAdapter = new DynamicListAdapter();
        dynamicAdapter.setListener(dynamicItemListener);
        dynamicRecyclerView.setAdapter(dynamicAdapter);

        HorizonalDecoration.Builder builder = new HorizonalDecoration.Builder(getActivity());
        // Adds a 5 dp divider between posts, converted to pixels for the screen density.
        builder.setColor(Color.parseColor("#F0F2F6")).setSize(DensityUtils.dp2px(getActivity(), 5.0F));
        dynamicRecyclerView.addItemDecoration(builder.build());
        // Turning off change animations makes the notifyItemChanged calls after like or follow
        // rebind the row in place, without a cross-fade.
        if (dynamicRecyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) dynamicRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // stop the audio once its item scrolls out of sight
        dynamicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Positions of the first and last visible rows. When nothing plays, -1 is below
                // the first position, so stopAudio runs but does nothing because the player is not
                // playing.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (playingPosition < firstVisibleItemPosition || playingPosition > lastVisibleItemPosition) {
                    stopAudio();
                }
            }
        });
        emptyView = findView(R.id.empty_view);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker first so it cannot touch views that are being torn down.
        stopProgressTimer();
        if (audioPlayer != null) {
            audioPlayer.stop();
            // The listener is removed before destroy so that no callback reaches this fragment
            // afterward.
            audioPlayer.unregisterMediaPlayListener(audioPlayListener);
            audioPlayer.destroy();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    public void showTopics(List<Topic> topicList) {
        // Results that arrive after the view is destroyed are dropped. A null or empty list leaves
        // the current topics and visibility unchanged.
        if (null == getView()) {
            return;
        }
        if (topicList != null && topicList.size() > 0) {
            topicRecyclerView.setVisibility(View.VISIBLE);
            topicAdapter.setData(topicList);
        }
    }

    public void showDynamics(List<Dynamic> dynamics) {
        if (null == getView()) {
            return;
        }
        // Replaces the whole list, but only with a non-empty list; an empty answer keeps both the
        // old items and the empty view as they were.
        if (dynamics != null && dynamics.size() > 0) {
            emptyView.setVisibility(View.GONE);
            dynamicRecyclerView.setVisibility(View.VISIBLE);
            dynamicAdapter.setDynamics(dynamics);
        }
    }

    public void appendDynamics(List<Dynamic> dynamics) {
        if (null == getView()) {
            return;
        }
        // Adds the page to the end of the list; an empty page changes nothing.
        if (dynamics != null && dynamics.size() > 0) {
            dynamicAdapter.appendDynamics(dynamics);
        }
    }

    public RecyclerView getDynamicRecyclerView() {
        return dynamicRecyclerView;
    }

    /**
     * Stores the type in the arguments under "type" so it survives the fragment being recreated.
     */
    public static DynamicFindItemFragment newInstance(int type) {
        DynamicFindItemFragment fragment = new DynamicFindItemFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MvpPresenter createPresenter() {
        // The listener casts presenter to LikeContract.Presenter, so this method must return one;
        // createLikePresenter provides it.
        return createLikePresenter();
    }

    public LikeContract.Presenter createLikePresenter() {
        return new DynamicItemPresenter();
    }

    @Override
    public void showFollowResult(int position) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (null == dynamic) {
            return;
        }
        // Marks the author as subscribed on the local item and redraws only that row, so the list
        // is not reloaded.
        dynamic.getMeta().setSubscribe(true);
        dynamicAdapter.notifyItemChanged(position);
        ToastUtils.showRes(getActivity(), R.string.subscribe_success);
    }

    @Override
    public void showUnfollowResult(int position) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (null == dynamic) {
            return;
        }
        dynamic.getMeta().setSubscribe(false);
        dynamicAdapter.notifyItemChanged(position);
        ToastUtils.showRes(getActivity(), R.string.unsubscribe_success);
    }

    @Override
    public void showDeleteResult(int position) {
        ToastUtils.show(getActivity(), "删除成功");
        // The bounds check skips the removal if the list changed so much that the position is
        // gone; the toast is still shown.
        if (position >= 0 && position < dynamicAdapter.getItemCount()) {
            dynamicAdapter.getDynamics().remove(position);
            dynamicAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void showLikeResult(int position, long likes) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (null == dynamic) {
            return;
        }
        // Keeps the local copy in line with the server: liked, with the count the server returned.
        dynamic.getMeta().setUp(true);
        dynamic.setUpCount(likes);
        // The list returned by getParsers gets the current user only while it has fewer than 3
        // entries. For example, 2 entries become 3 after the add, while a list that already has 3
        // is left as it is.
        if (dynamic.getMeta().getParsers() != null && dynamic.getMeta().getParsers().size() < 3) {
            User user = new User();
            // Parses mUserID as a long, the reverse of the string compare used in
            // showUnlikeResult.
            user.setUid(Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
            user.setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
            dynamic.getMeta().getParsers().add(user);
        }
        dynamicAdapter.notifyItemChanged(position);
    }

    @Override
    public void showUnlikeResult(int position, long likes) {
        Dynamic dynamic = dynamicAdapter.getItem(position);
        if (null == dynamic) {
            return;
        }
        dynamic.getMeta().setUp(false);
        dynamic.setUpCount(likes);
        // Finds the first entry in the getParsers list whose uid, written as a string, equals the
        // session's mUserID. When none is found, the index stays -1 and nothing is removed.
        int parserIndex = -1;
        for (int i = 0; dynamic.getMeta().getParsers() != null && i < dynamic.getMeta().getParsers().size(); i++) {
            if (String.valueOf(dynamic.getMeta().getParsers().get(i).getUid()).equals(LoginManager.getInstance()
                    .getUserInfo().mUserID)) {
                parserIndex = i;
                break;
            }
        }
        if (parserIndex != -1) {
            dynamic.getMeta().getParsers().remove(parserIndex);
        }

        dynamicAdapter.notifyItemChanged(position);
    }

    private void showImageGallery(int index, View view, List<Dynamic.Attachment> attachments) {
        // Null attachments are skipped, so the gallery list can be shorter than the attachment
        // list.
        List galleryList = new ArrayList<>();
        for (Dynamic.Attachment attachment : attachments) {
            if (attachment != null) {
                GalleryImageItem item = new GalleryImageItem();
                item.setUrl(attachment.getUrl());
                galleryList.add(item);
            }
        }
        OasisActivity oasisActivity = null;
        // Scans from the start of the activity stack and takes the first OasisActivity. If none is
        // found, no gallery opens.
        List<Activity> activityStack = ActivityStack.getActivities();
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) instanceof OasisActivity) {
                oasisActivity = (OasisActivity) activityStack.get(i);
                break;
            }
        }
        if (oasisActivity != null) {
            oasisActivity.showGallery(galleryList, index, view, false);
        }
    }

    private void playVideo(View clickedView, Dynamic.Attachment attachment) {
        // Builds a gallery list with one remote video item, made from the attachment's url and
        // cover.
        List items = new ArrayList<>();
        //视频
        GalleryItem videoItem = new GalleryItem();
        videoItem.setVideoUrl(attachment.getUrl());
        videoItem.setCoverUrl(attachment.getCover());
        videoItem.setLocal(false);
        videoItem.setType(2);
        items.add(videoItem);
        OasisActivity oasisActivity = null;
        List<Activity> activityStack = ActivityStack.getActivities();
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) instanceof OasisActivity) {
                oasisActivity = (OasisActivity) activityStack.get(i);
                break;
            }
        }
        if (oasisActivity != null) {
            // Starts at index 0 because the list holds only the video. The last flag is true here
            // and false for image galleries.
            oasisActivity.showGallery(items, 0, clickedView, true);
        }
    }

    private void playAudio(String url) {
        // A null or empty url leaves the player and the current play state unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (audioPlayer == null) {
            // The listener is registered only when the player is created, so it is never added
            // twice.
            audioPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            audioPlayer.registerMediaPlayListener(audioPlayListener);
        }
        audioPlayer.play(url);
    }

    private void stopAudio() {
        // Stops only while playing; the player's stop then triggers onPlayStop, which resets the
        // row's state.
        if (audioPlayer != null && audioPlayer.getIsPlaying()) {
            audioPlayer.stop();
        }
    }

    private void startProgressTimer() {
        // Disposes any earlier ticker so that only one timer updates the label.
        stopProgressTimer();
        // Ticks at once and then every 500 ms, and updates the label on the main thread.
        progressDisposable = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (audioPlayer == null || audioSecondsView == null) {
                            return;
                        }
                        // Shows whole seconds with integer division: a position of 2750 ms gives
                        // 2, shown as "2''".
                        audioSecondsView.setText(audioPlayer.getCurrentPosition() / 1000 + "''");
                    }
                });
    }

    private void stopProgressTimer() {
        // Checking isDisposed and nulling the field make repeated calls harmless, for example from
        // startProgressTimer and then from onPlayStop.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }
}

/*
 * Shows a vertically paged list of short videos, decoded from a JSON list passed in the arguments,
 * and plays only the item snapped to the screen, with liking, downloading and sharing for each
 * item and, when editing is allowed, show/hide, set and delete actions from a popup. A
 * PagerSnapHelper and a scroll listener decide the snapped item view, and preparePlayer tears down
 * the previous player and builds a new one inside that view's layout, so the player, cover, stop
 * icon and loading icon fields always refer to one item at a time. Share requests go to the
 * presenter, which answers through showActionKey; the answer triggers a download, or a cached
 * file, and then the chosen share route. Presenter callbacks such as showDynamicDeleted and
 * showDynamicTop update the list and post bus events for other screens.
 */
package com.miroro.oasis.ui.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.event.StringPair;
import com.miroro.oasis.event.dynamic.KeyFlag;
import com.miroro.oasis.event.dynamic.StateTriple;
import com.miroro.oasis.event.dynamic.TimeStamp;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.DynamicContract;
import com.miroro.oasis.mvp.presenter.DynamicPresenter;
import com.miroro.oasis.ui.adapter.AvatarVideosAdapter;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.ShareFriendSelectDialog;
import com.miroro.oasis.ui.dialog.ShareVideoDialog;
import com.miroro.oasis.ui.uikit.DynamicEditPopup;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvatarVideosPlayFragment extends BaseMvpFragment implements DynamicContract.View2 {

    /**
     * Owns the list of items; deletions remove entries from its data list in place and then notify
     * it, so positions taken from view holders must be read before removal.
     */
    private AvatarVideosAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    /**
     * Item view currently snapped and holding the player; null before the first snap and right
     * after the snapped item is deleted, and the more button does nothing while it is null.
     */
    private View snappedView;
    /**
     * Set by the first onScrolled callback so that the first item shown, after scrollToPosition in
     * initData, starts playing without a user scroll.
     */
    private boolean scrollInitialized;
    private FrescoThumbnailView coverView;
    private ImageView stopIcon;
    private ImageView loadingIcon;
    private Animation loadingAnimation;
    /**
     * At most one player exists at a time; releasePlayer sets this to null, and every method that
     * uses it checks for null first.
     */
    private VideoPlayerView videoPlayer;
    /**
     * Position saved by pausePlayback; it starts at 0 and onCompletion sets it to -1, and the stop
     * icon treats any value of 0 or less as "prepare again" rather than "seek".
     */
    private int playPosition;
    private View downloadArea;
    private CircleWaitStrokeProgress downloadProgress;
    private TextView progressText;
    /**
     * Edit popup anchored under the more button; showSharePopup rebuilds it each time so it
     * reflects the snapped item's display flag.
     */
    private DynamicEditPopup sharePopup;
    protected GestureDetector gestureDetector;
    /**
     * Ids, as strings, of videos whose files exist in the download folder; filled from file names
     * in initData and on each completed download, and used to skip downloading again.
     */
    private Set<String> downloadedIds = new HashSet<>();
    /**
     * Read from the "key_can_edit" argument; only when true is the more button, and with it the
     * edit popup, shown.
     */
    private boolean canEdit;
    private XTitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * One listener is shared by every player this fragment creates; it updates the cover, stop and
     * loading fields, which preparePlayer has pointed at the current item.
     */
    private VideoPlayerView.PlayerListener videoPlayerListener = new VideoPlayerListenerAdapter() {
        @Override
        public void onPrepared() {
            // The cover and loading spinner stay up from preparePlayer until the player reports it
            // is ready.
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompletion() {
            // Setting -1 makes the next stop-icon tap prepare a new player from the start instead
            // of seeking, because releasePlayer has already dropped this one.
            playPosition = -1;
            videoPlayer.detach();
            releasePlayer();
        }

        @Override
        public void onPlay() {
            if (stopIcon != null) {
                stopIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPause() {
            if (stopIcon != null) {
                stopIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStop() {
            if (stopIcon != null) {
                stopIcon.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onVideoSizeChanged() {
            if (videoPlayer != null) {
                videoPlayer.setAspectMode(0);
            }
        }
    };

    @Override
    public void showFollowState(long id, boolean isFollowed, int errorCode) {
        EventBus.post(new StateTriple(id, isFollowed, errorCode));
    }

    @Override
    public void showDynamicTop(Dynamic dynamic, boolean top) {
        dynamic.setDisplay(top);
        ToastUtils.showRes(getContext(), top ? R.string.avatar_video_edit_visible_to_public_success : R.string.avatar_video_edit_invisible_to_public_success);
        EventBus.post(new KeyFlag(dynamic.getId(), !top));
    }

    @Override
    public void showDynamicDeleted(Dynamic dynamic) {
        int position = 0;
        Dynamic targetDynamic = null;
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(snappedView);
        if (viewHolder != null) {
            position = viewHolder.getAdapterPosition();
            targetDynamic = adapter.getItem(position);
        }
        // Reference comparison: it holds only when the presenter hands back the same object the
        // adapter holds.
        if (dynamic == targetDynamic) {
            if (videoPlayer != null) {
                videoPlayer.detach();
                releasePlayer();
            }
            // Only the snapped case releases the player, because the player lives inside the
            // removed item's view.
            adapter.getData().remove(position);
            adapter.notifyItemRemoved(position);
            snappedView = null;
            // Posted so the snap view is looked up after the RecyclerView has handled the removal
            // and laid out again; a direct call could find the old view.
            recyclerView.post(() -> playSnappedView());
        } else {
            int index = adapter.getData().indexOf(dynamic);
            adapter.getData().remove(index);
            adapter.notifyItemRemoved(index);
        }
        // Other screens get the deleted id as a TimeStamp event.
        EventBus.post(new TimeStamp(dynamic.getId()));
        ToastUtils.showRes(getContext(), R.string.avatar_video_edit_delete_success);
        // With nothing left to show the host activity is closed; getActivity is checked because
        // the fragment may already be detached.
        if (adapter.getData().size() == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Finds the snapped view again and prepares a player for it; nothing happens if no view is
     * snapped.
     */
    private void playSnappedView() {
        View snappedView = snapHelper.findSnapView(layoutManager);
        if (snappedView != null) {
            this.snappedView = snappedView;
            preparePlayer(snappedView);
        }
    }

    @Override
    public void showActionKey(int source, String sourceData, Map<String, String> extra, Dynamic dynamic) {
        switch (source) {
            case 1:
                downloadVideo(dynamic, s -> shareToQq(sourceData, s), false);
                break;
            case 2:
                downloadVideo(dynamic, s -> shareToWechat(sourceData, s), false);
                break;
            case 3:
                ShareFriendSelectDialog dialog = new ShareFriendSelectDialog();
                dialog.setSelectListener(user -> shareToFriend(extra, sourceData, user));
                dialog.showDialog(getChildFragmentManager());
                break;
            case 6:
                downloadVideo(dynamic, s -> shareToDouyin(sourceData, s), false);
                break;
            default:
                break;
        }
        // Logged after the switch, so every call is counted, including codes that match no case.
        Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(source), "FB_SHARE_TYPE", "4");
    }

    private void shareToQq(String sourceData, String videoPath) {
        // Sends the file to a fixed package and activity through ACTION_SEND inside a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName cop = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(cop);
        File file = new File(videoPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext().getApplicationContext(), DensityUtils.getPackageName(getActivity()) + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        // The chooser gives no result back, so the event is posted as soon as it opens, not
        // after a confirmed share.
        startActivity(Intent.createChooser(intent, "分享"));
        ((DynamicContract.Presenter) presenter).postEvent(sourceData);
    }

    /**
     * Same send-intent pattern as shareToQq for another fixed target, but the content URI on N and
     * above comes from AppUtils.getFileUri with an explicit video/mp4 type.
     */
    private void shareToWechat(String sourceData, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        File file = new File(videoPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = AppUtils.getFileUri(getContext(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/mp4");
        startActivity(Intent.createChooser(intent, "分享"));
        ((DynamicContract.Presenter) presenter).postEvent(sourceData);
    }

    private void shareToDouyin(String sourceData, String videoPath) {
        // Shares through ShareSDK's Douyin platform using the local file path; the activity is
        // passed in for the platform to launch from.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setFilePath(videoPath);
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setActivity(getActivity());
        Platform douyin = ShareSDK.getPlatform(Douyin.NAME);
        // Douyin reports the outcome asynchronously; the listener posts the event only on
        // completion.
        douyin.setPlatformActionListener(new ShareActionListener(sourceData));
        douyin.share(sp);
    }

    /**
     * No file is needed here; the presenter submits the share to the chosen user and reports back
     * through showActionSubmitted.
     */
    private void shareToFriend(Map extra, String sourceData, User user) {
        ((DynamicContract.Presenter) presenter).submitAction(user.getUid(), extra, sourceData);
    }

    @Override
    public void showActionSubmitted(String key) {
        ((DynamicContract.Presenter) presenter).postEvent(key);
        ToastUtils.showRes(getContext(), R.string.share_success);
    }

    @Override
    public void showDynamicShared(Dynamic dynamic) {
        EventBus.post(new StringPair(dynamic.getAttachments().get(0).getUrl(),
                dynamic.getAttachments().get(0).getCover()));
        ToastUtils.showRes(getContext(), R.string.avatar_video_edit_set_to_match_success);
    }

    @Override
    public MvpPresenter createPresenter() {
        return createDynamicPresenter();
    }

    public DynamicContract.Presenter createDynamicPresenter() {
        return new DynamicPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_videos_play;
    }

    @Override
    protected void initViews() {
        if (getArguments() != null) {
            canEdit = getArguments().getBoolean("key_can_edit", false);
        }
        titleBar = findView(R.id.title_bar);
        if (canEdit) {
            titleBar.getMoreButton().setVisibility(View.VISIBLE);
            titleBar.getMoreButton().setImageResource(R.drawable.ic_3d_more);
            titleBar.getMoreButton().setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Ignored until a view has snapped, and ignored for items that are not
                    // playable videos.
                    if (snappedView == null) return;
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(snappedView);
                    if (viewHolder == null) {
                        return;
                    }
                    int position = viewHolder.getAdapterPosition();
                    Dynamic dynamic = adapter.getItem(position);
                    if (dynamic.getAttachments().size() <= 0 || dynamic.getAttachments().get(0).getType() != 1) {
                        return;
                    }
                    // The popup is created here only so the showing check below has something to
                    // test; showSharePopup then dismisses and rebuilds it.
                    if (sharePopup == null) {
                        sharePopup = new DynamicEditPopup(getContext(), dynamic.isDisplay());
                    }
                    if (sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    } else {
                        showSharePopup();
                    }
                }
            });
        } else {
            titleBar.getMoreButton().setVisibility(View.GONE);
        }

        recyclerView = findView(R.id.rv_avatar_videos);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // One listener handles clicks on several child views of an item, told apart by view id.
        adapter = new AvatarVideosAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Dynamic dynamic = adapter.getItem(position);
                if (view.getId() == R.id.view_avatar_video_zan_area) {
                    ((DynamicContract.Presenter) presenter).followUser(dynamic.getId(), !dynamic.getMeta().isUp());
                    dynamic.getMeta().setUp(!dynamic.getMeta().isUp());
                    if (dynamic.getMeta().isUp()) {
                        dynamic.setUpCount(dynamic.getUpCount() + 1);
                    } else {
                        dynamic.setUpCount(dynamic.getUpCount() - 1);
                    }
                    ImageView checkIcon = view.findViewById(R.id.iv_avatar_video_zan);
                    TextView checkCount = view.findViewById(R.id.tv_avatar_video_zan_num);
                    // The like views are updated directly, not by rebinding the item, so the
                    // player inside the same item view is left alone.
                    checkCount.setText(StringUtils.formatCount(String.valueOf(dynamic.getUpCount())));
                    if (dynamic.getMeta().isUp()) {
                        checkIcon.setImageResource(R.drawable.ic_avatar_video_zan);
                        checkCount.setTextColor(Color.parseColor("#FFFF2C76"));
                    } else {
                        checkIcon.setImageResource(R.drawable.ic_avatar_video_unzan);
                        checkCount.setTextColor(Color.parseColor("#FF92A4C1"));
                    }
                } else if (view.getId() == R.id.tv_avatar_video_download) {
                    // Download and share accept only items whose first attachment has type 1, the
                    // same check preparePlayer uses.
                    if (dynamic.getAttachments().size() <= 0 || dynamic.getAttachments().get(0).getType() != 1) {
                        return;
                    }
                    // isAutoLoad true shows the in-page progress overlay and a completion toast
                    // instead of the global progress dialog.
                    downloadVideo(dynamic, null, true);
                } else if (view.getId() == R.id.tv_avatar_video_share) {
                    if (dynamic.getAttachments().size() <= 0 || dynamic.getAttachments().get(0).getType() != 1) {
                        return;
                    }
                    showShareDialog(dynamic);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Makes the list page one item at a time; findSnapView on the same layout manager then
        // tells which item is on screen.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by any non-zero scroll and cleared when the list settles, so an idle state that
            // follows no movement does not restart the player.
            boolean hasScrolled = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.debug("etetet", "onScrollStateChanged");
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    hasScrolled = false;
                    View snappedView = snapHelper.findSnapView(layoutManager);

                    // A new player is built only when the settled view differs from the current
                    // one; settling back on the same item keeps playback as is.
                    boolean isChanged = AvatarVideosPlayFragment.this.snappedView == null ||
                            AvatarVideosPlayFragment.this.snappedView != snappedView;
                    if (isChanged && snappedView != null) {
                        AvatarVideosPlayFragment.this.snappedView = snappedView;
                        preparePlayer(snappedView);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.debug("etetet", "onScrolled");
                // RecyclerView also sends onScrolled after a layout pass, so this first call plays
                // the item initData scrolled to.
                if (!scrollInitialized) {
                    scrollInitialized = true;
                    View snappedView = snapHelper.findSnapView(layoutManager);
                    if (snappedView != null) {
                        AvatarVideosPlayFragment.this.snappedView = snappedView;
                        preparePlayer(snappedView);
                    }
                }
                if (dx != 0 || dy != 0) {
                    hasScrolled = true;
                }
            }
        });

        downloadArea = findView(R.id.view_avatar_videos_download_area);
        downloadProgress = findView(R.id.progress_avatar_videos_download);
        progressText = findView(R.id.tv_avatar_videos_progress);

        // A single tap anywhere outside the more button closes the edit popup; handleTouch feeds
        // events here.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                if (sharePopup != null) {
                    if (!isTouchInside(ev, titleBar.getMoreButton())) {
                        sharePopup.dismiss();
                    }
                }
                // Returns false so the tap still reaches the views below and the detector only
                // watches.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            String dataListJson = getArguments().getString("key_data_list_json");
            int selectPosition = getArguments().getInt("key_select_position");
            List<Dynamic> dataList = JsonUtils.fromJson(dataListJson, new TypeToken<List<Dynamic>>() {
            }.getType());
            if (dataList != null) {
                adapter.setData(dataList);
                // scrollToPosition does not play anything itself; the onScrolled after layout does
                // that through scrollInitialized.
                recyclerView.scrollToPosition(selectPosition);
            }
        }

        // collect ids of videos that were already downloaded
        File dir = new File(StoragePaths.videoDownloadDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                String fileName;
                // Each ".mp4" name minus its extension is taken as an item id: "1234.mp4" adds
                // "1234", while a file named just ".mp4" leaves an empty name and is skipped.
                for (File file : files) {
                    fileName = file.getName();
                    if (fileName.endsWith(".mp4")) {
                        fileName = fileName.replace(".mp4", "");
                        if (!TextUtils.isEmpty(fileName)) {
                            downloadedIds.add(fileName);
                        }
                    }
                }
            }
        }

        if (!DensityUtils.isWifi(getContext())) {
            ToastUtils.showRes(getContext(), R.string.avatar_video_no_wifi_tip);
        }
    }

    /**
     * Releases any existing player first, then reads the item for this view and stops if its first
     * attachment is missing or not type 1, before any view fields are changed.
     */
    private void preparePlayer(View view) {
        if (videoPlayer != null) {
            videoPlayer.detach();
            releasePlayer();
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        if (viewHolder == null) {
            return;
        }
        int position = viewHolder.getAdapterPosition();
        Dynamic dynamic = adapter.getItem(position);
        if (dynamic.getAttachments().size() <= 0 || dynamic.getAttachments().get(0).getType() != 1) {
            return;
        }
        coverView = view.findViewById(R.id.fiv_avatar_video_cover);
        stopIcon = view.findViewById(R.id.iv_avatar_video_stopping);
        // The listener is set again on every prepare, so it always acts on this fragment's current
        // state rather than the state at setup.
        stopIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 0 or less means nothing to resume (never paused, or finished and released), so
                // the snapped item is prepared again; otherwise the player seeks back to the saved
                // position.
                if (playPosition <= 0) {
                    View snappedView = snapHelper.findSnapView(layoutManager);
                    if (snappedView != null) {
                        AvatarVideosPlayFragment.this.snappedView = snappedView;
                        preparePlayer(snappedView);
                    }
                } else {
                    seekToSavedPosition();
                }
            }
        });
        loadingIcon = view.findViewById(R.id.iv_avatar_video_loading);

        // Loading state: the stop icon is hidden and the spinner runs until onPrepared in the
        // shared listener clears it.
        stopIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);

        // The animation is loaded once and reused for every item.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_video_loading);
        }
        loadingIcon.startAnimation(loadingAnimation);
        // The first attachment's URL is the video source; the checks above ensure it exists.
        Uri uri = Uri.parse(dynamic.getAttachments().get(0).getUrl());
        ViewGroup viewGroup = view.findViewById(R.id.view_video_area);
        videoPlayer = new VideoPlayerView();
        videoPlayer.setListener(videoPlayerListener);
        // Measured width and height of the video area size the player, so this must run after the
        // item has been laid out, which the scroll callbacks and the posted call ensure.
        videoPlayer.setup(
                getContext(),
                viewGroup,
                viewGroup.getMeasuredWidth(),
                viewGroup.getMeasuredHeight(),
                uri);
        // Tapping the video pauses it and saves the position; the stop icon then appears through
        // onPause in the listener.
        videoPlayer.getTextureView().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pausePlayback();
            }
        });
    }

    private void seekToSavedPosition() {
        // Does nothing after completion (-1) or with no player.
        if (videoPlayer != null && playPosition >= 0) {
            videoPlayer.seekTo(playPosition);
        }
    }

    private void pausePlayback() {
        // The position is read before pausing so the stop icon can resume from it; with no player
        // the saved value stays as it was.
        if (videoPlayer == null) {
            return;
        }
        playPosition = videoPlayer.getCurrentPosition();
        videoPlayer.pause();
    }

    /**
     * Pauses and releases the player and puts the item back to its idle look: cover and stop icon
     * shown, spinner stopped and hidden. Callers detach the player first.
     */
    private void releasePlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.pause();
        videoPlayer.release();
        videoPlayer = null;
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        if (stopIcon != null) {
            stopIcon.setVisibility(View.VISIBLE);
        }
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        // Leaving the screen pauses and keeps the position; the player is only released when the
        // view goes away.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The player is released with the view so it does not outlive the layout it draws into.
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        // Touches go to the tap detector once initViews has made it; before that the base class
        // handles them.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        }
        return super.handleTouch(ev);
    }

    /**
     * Builds the argument bundle; initViews reads "key_can_edit" and initData reads the list JSON
     * and start index.
     */
    public static AvatarVideosPlayFragment newInstance(String dataListJson, String breakPoint, int selectPosition, boolean canEdit) {
        Bundle bundle = new Bundle();
        bundle.putString("key_data_list_json", dataListJson);
        bundle.putString("key_break_point", breakPoint);
        bundle.putInt("key_select_position", selectPosition);
        bundle.putBoolean("key_can_edit", canEdit);
        AvatarVideosPlayFragment fragment = new AvatarVideosPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Provides a local file for an item, calling callback with its path when one is given.
     * isAutoLoad true drives the in-page progress overlay, false the global progress dialog.
     */
    private void downloadVideo(Dynamic dynamic, DownloadCallback callback, boolean isAutoLoad) {
        Analytics.getInstance().getTracker().onEvent("DOWNLOAD_AVATAR_SHOW");
        // While the in-page overlay shows a download, any new request is dropped.
        if (downloadArea.getVisibility() == View.VISIBLE) return;

        // Cached ids skip the network: the path is built the same way as the download target, dir
        // plus id plus ".mp4".
        if (downloadedIds.contains(String.valueOf(dynamic.getId()))) {
            if (isAutoLoad) {
                ToastUtils.showRes(getContext(), R.string.video_download_complete_tip);
            }
            if (callback != null) {
                callback.onDownloadComplete(StoragePaths.videoDownloadDir + dynamic.getId() + ".mp4");
            }
            return;
        }

        // Write permission is asked every time; when it is refused only a toast is shown and the
        // callback never runs.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                if (isAutoLoad) {
                    downloadArea.setVisibility(View.VISIBLE);
                    progressText.setText("0%");
                    downloadProgress.setProgress(0);
                } else {
                    GlobalProgressDialog.showLoading(getChildFragmentManager());
                }
                // Progress is reported twice over the download, and setForceReDownload fetches the
                // file even if it already exists at the target path.
                FileDownloader.getImpl().create(dynamic.getAttachments().get(0).getUrl())
                        .setPath(StoragePaths.videoDownloadDir + dynamic.getId() + ".mp4")
                        .setCallbackProgressTimes(2)
                        .setForceReDownload(true)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                                if (isAutoLoad) {
                                    downloadProgress.setMax(totalBytes);
                                    downloadProgress.setProgress(soFarBytes);
                                    // Percent is computed in float before truncation: 512 of 2048
                                    // bytes gives 25%. A total of 0 would divide by zero in float
                                    // and not throw.
                                    progressText.setText((int) (soFarBytes * 100f / totalBytes) + "%");
                                }
                            }

                            @Override
                            protected void completed(BaseDownloadTask baseDownloadTask) {
                                // The id is recorded before the callback so a later share of the
                                // same item uses the saved file.
                                downloadedIds.add(String.valueOf(dynamic.getId()));
                                if (isAutoLoad) {
                                    downloadArea.setVisibility(View.GONE);
                                } else {
                                    GlobalProgressDialog.dismissProgress();
                                }
                                // Only a plain download shows the completion toast; share flows go
                                // straight on to the callback.
                                if (callback == null) {
                                    ToastUtils.showRes(getContext(), R.string.video_download_complete_tip);
                                }
                                if (callback != null) {
                                    callback.onDownloadComplete(baseDownloadTask.getTargetFilePath());
                                }
                                // A media scan makes the saved file visible to gallery apps.
                                AppUtils.scanMediaFile(context, new File(baseDownloadTask.getTargetFilePath()));
                            }

                            @Override
                            protected void error(BaseDownloadTask baseDownloadTask, Throwable e) {
                                if (isAutoLoad) {
                                    downloadArea.setVisibility(View.GONE);
                                } else {
                                    GlobalProgressDialog.dismissProgress();
                                }
                                ToastUtils.showRes(getContext(), R.string.download_fail_tips);
                            }
                        }).start();
            } else {
                ToastUtils.showRes(getContext(), R.string.permission_write);
            }
        });
    }

    /**
     * The dialog reports a channel string that shareToPlatform turns into a request to the
     * presenter.
     */
    private void showShareDialog(Dynamic dynamic) {
        ShareVideoDialog dialog = new ShareVideoDialog();
        dialog.setShareListener(channel -> shareToPlatform(dynamic, channel));
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Maps dialog channels to the source codes that come back through showActionKey.
     */
    private void shareToPlatform(Dynamic dynamic, String channel) {
        // Unknown channels send no request, so showActionKey is never reached for them.
        switch (channel) {
            case "share_qq":
                ((DynamicContract.Presenter) presenter).requestActionKey(1, dynamic);
                break;
            case "share_wechat":
                ((DynamicContract.Presenter) presenter).requestActionKey(2, dynamic);
                break;
            case "share_friend":
                ((DynamicContract.Presenter) presenter).requestActionKey(3, dynamic);
                break;
            case "share_douyin":
                ((DynamicContract.Presenter) presenter).requestActionKey(6, dynamic);
                break;
            default:
                break;
        }
    }

    /**
     * Always drops any old popup and builds a new one for the item snapped now, with the popup's
     * initial state from that item's display flag.
     */
    private void showSharePopup() {
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }

        if (snappedView == null) return;

        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(snappedView);
        if (viewHolder == null) {
            return;
        }
        int position = viewHolder.getAdapterPosition();
        Dynamic dynamic = adapter.getItem(position);

        // Each action closes the popup first and then calls the presenter; the results come back
        // through showDynamicTop, showDynamicShared or showDynamicDeleted.
        sharePopup = new DynamicEditPopup(getContext(), dynamic.isDisplay());
        sharePopup.setListener(new DynamicEditPopup.DynamicEditListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                sharePopup.dismiss();
                ((DynamicContract.Presenter) presenter).setDynamicTop(dynamic, !isVisible);
            }

            @Override
            public void onMatchClick() {
                sharePopup.dismiss();
                ((DynamicContract.Presenter) presenter).shareDynamic(dynamic);
            }

            @Override
            public void onDeleteClick() {
                sharePopup.dismiss();
                // Deletion asks for confirmation first; only onYes reaches the presenter, and
                // cancelling does nothing.
                KasUtil.showOptionTipsDialog(getChildFragmentManager(),
                        getString(R.string.avatar_video_edit_delete_confirm_title),
                        getString(R.string.avatar_video_edit_delete_confirm_content),
                        getString(R.string.avatar_video_edit_delete_confirm_confirm),
                        getString(R.string.avatar_video_edit_delete_confirm_cancel),
                        new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                ((DynamicContract.Presenter) presenter).deleteDynamic(dynamic);
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            }
        });

        // Shown under the more button, shifted 8 dp to the left.
        sharePopup.showAsDropDown(titleBar.getMoreButton(), DensityUtils.dp2px(getContext(), -8.0F), 0);
    }

    /**
     * Hit test in screen coordinates using raw touch points and the view's on-screen location; a
     * null view counts as outside.
     */
    private boolean isTouchInside(MotionEvent ev, View view) {
        if (view == null) {
            return false;
        }
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        // Example: a 48 by 48 view at screen (100, 50) covers x from 100 to 148 and y from 50 to
        // 98, so a touch at (120, 70) is inside and one at (150, 70) is not; edges count as
        // inside.
        return (rawX >= left && rawX <= right) && (rawY >= top && rawY <= bottom);
    }

    /**
     * Receives the local file path once a video is cached or downloaded, on the download success
     * path only.
     */
    private interface DownloadCallback {
        void onDownloadComplete(String path);
    }

    /**
     * Carries the share event id into the platform's asynchronous result callbacks.
     */
    private class ShareActionListener implements PlatformActionListener {
        private String targetId;

        public ShareActionListener(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ((DynamicContract.Presenter) presenter).postEvent(targetId);
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showSuccessToast);
            }
        }

        private void showSuccessToast() {
            ToastUtils.showRes(getContext(), R.string.share_success);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showFailedToast);
            }
        }

        private void showFailedToast() {
            ToastUtils.showRes(getContext(), R.string.share_failed);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showCancelToast);
            }
        }

        private void showCancelToast() {
            ToastUtils.showRes(getContext(), R.string.share_cancel);
        }
    }

}

/*
 * Runs a screen where the user records a short video of their 3D avatar, or takes a photo of it
 * alone or with a chosen person, and then previews, saves, publishes or shares the result.
 * Recording goes through UnityBridge in three steps: a start request, a start acknowledgement that
 * sets clipRecorded and starts a progress timer, and a muxer callback after the stop that either
 * discards a clip that is too short or plays it back. updateOperationUi is the single place that
 * moves recordState and the visible controls between the begin, recording and preview states.
 * Returning to the begin state deletes the current media files. videoMode, clipRecorded and the
 * three media paths are shared by the click handlers, the timer, the bridge callbacks and the
 * share and upload paths. Every cast of getActivity to AvatarPropCallback expects the host
 * activity to implement that interface.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.bean.VideoInfo;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.Stub;
import com.miroro.oasis.event.dynamic.Vacant;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.IPresenter;
import com.miroro.oasis.mvp.contract.RoomContract;
import com.miroro.oasis.mvp.presenter.UploadPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.ui.activity.dynamic.DynamicPublishActivity;
import com.miroro.oasis.ui.dialog.FirstRecordTipDialog;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.SelectUserDialog;
import com.miroro.oasis.ui.dialog.ShareFriendSelectDialog;
import com.miroro.oasis.ui.dialog.SharePictureDialog;
import com.miroro.oasis.ui.dialog.ShareVideoDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;
import com.miroro.zues.DelayedHandler;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.animation.ViewAnimator;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.miroro.media.muxer.MuxerCallback;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.ApplyAnimationMsgBack;
import com.jalvebex.unity3d.unity.Model.Massage.NativeMassageBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Serves as the RoomContract.View2 side for an UploadPresenter. The presenter answers save,
 * share-key and share-to-friend requests through showSavedToAlbum, showShareKey and
 * showSharedToFriend.
 */
public class AvatarVideoRecordFragment extends BaseMvpFragment implements RoomContract.View2 {

    @BindView(R.id.tv_take_photo)
    TextView tvTakePhoto;
    @BindView(R.id.ll_record_action)
    LinearLayout llRecordAction;
    @BindView(R.id.tv_publish_dynamic)
    TextView tvPublishDynamic;
    @BindView(R.id.iv_avatar_video_save)
    ImageView ivAvatarVideoSave;
    @BindView(R.id.iv_avatar_video_download)
    ImageView ivAvatarVideoDownload;
    @BindView(R.id.iv_avatar_video_share)
    ImageView ivAvatarVideoShare;
    @BindView(R.id.progress_record)
    CircleWaitStrokeProgress progressRecord;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.ll_record_change_view_angle)
    LinearLayout llRecordChangeViewAngle;
    @BindView(R.id.iv_play_pause)
    ImageView ivPlayPause;
    @BindView(R.id.view_play_pause_detector)
    View viewPlayPauseDetector;
    @BindView(R.id.rl_play_view)
    FrameLayout rlPlayView;
    @BindView(R.id.iv_start_record)
    ImageView ivStartRecord;
    @BindView(R.id.view_black_bottom)
    View viewBlackBottom;
    @BindView(R.id.cl_record_todo)
    ConstraintLayout clRecordTodo;
    @BindView(R.id.rl_record_buttons)
    RelativeLayout rlRecordButtons;
    @BindView(R.id.rl_record_action)
    RelativeLayout rlRecordAction;
    @BindView(R.id.ftv_avatar_action)
    FrescoThumbnailView ftvAvatarAction;
    @BindView(R.id.iv_record_action_replace)
    ImageView ivRecordActionReplace;
    @BindView(R.id.tv_record_action)
    TextView tvRecordAction;
    @BindView(R.id.cl_record_mode)
    ConstraintLayout clRecordMode;
    @BindView(R.id.ll_record)
    RelativeLayout llRecord;
    @BindView(R.id.tv_avatar_show)
    TextView tvAvatarShow;
    @BindView(R.id.tv_cotake_photo)
    TextView tvCotakePhoto;
    @BindView(R.id.view_record_mode_indicator)
    View viewRecordModeIndicator;
    @BindView(R.id.ftv_cotake_photo_my_avatar)
    FrescoThumbnailView ftvCotakePhotoMyAvatar;
    @BindView(R.id.ftv_cotake_photo_person)
    FrescoThumbnailView ftvCotakePhotoPerson;
    @BindView(R.id.iv_cotake_photo_replace)
    ImageView ivCotakePhotoReplace;
    @BindView(R.id.rl_cotake_photo_person)
    RelativeLayout rlCotakePhotoPerson;
    @BindView(R.id.tv_tpt_person_tips)
    TextView tvTptPersonTips;
    @BindView(R.id.tv_tpt_action_tips)
    TextView tvTptActionTips;
    @BindView(R.id.ftv_photo_preview)
    FrescoThumbnailView ftvPhotoPreview;

    /**
     * Holds the ButterKnife binding made in initViews; onDestroyView releases it after the timer,
     * player and files are cleaned up.
     */
    private Unbinder unbinder;

    /**
     * Set when recording starts, to recordDir plus the start time in milliseconds plus ".mp4".
     * removeRecordFiles resets it to "", so a non-empty value means a recorded video is available
     * to save, share or publish.
     */
    private String videoPath;
    /**
     * Wall-clock milliseconds taken when recording is requested. It is the file-name stem for both
     * the video and its cover, and the base for elapsed time in the timer, stopRecording and
     * onAnimationApplied.
     */
    private long recordStartTime;
    /**
     * Milliseconds between recordStartTime and the stop request. It drives the 3000 ms too-short
     * check and is passed to submitVideo and VideoInfo. It is also sent in whole seconds in chat
     * video messages.
     */
    private long recordDuration;
    /**
     * Cover image beside the video, with the same stem and a ".jpg" suffix. It is assigned only
     * after the bridge acknowledges the start of recording.
     */
    private String coverPath = "";
    /**
     * Path of a captured photo in modes 2 and 3. It is assigned before the shot is requested, so
     * it is non-empty even while the bridge is still writing the file.
     */
    private String photoPath = "";
    private String pendingPath = "";
    /**
     * Created lazily by playVideo and set back to null by releasePlayer, so a null value means
     * nothing is playing or loaded.
     */
    private VideoPlayerView videoPlayer;
    // 0: full body, 1: three-quarter body, 2: half body
    private int lookDirection = 2;

    /**
     * True when the user tapped the progress ring to stop, false when the timer ran out. Only user
     * stops shorter than 3000 ms are thrown away when the muxer finishes.
     */
    private boolean stoppedByUser;
    /**
     * True from a successful start acknowledgement until stopRecording. While it is set, mode tabs
     * ignore taps, the ring tap can stop the clip, and onAnimationApplied may change the maximum
     * duration.
     */
    private boolean clipRecorded;

    /**
     * Values of recordState. In both the stopped and the playing states, the start button and the
     * progress ring ignore taps.
     */
    public static final int STATUS_RECORD_BEGIN = 1;
    private static final int STATUS_RECORDING = 2;
    private static final int STATUS_RECORD_STOPED = 3;
    private static final int STATUS_PLAYING_VIDEO = 4;

    /**
     * Read from the "video_type" argument. It is consulted only when a too-short clip is
     * discarded, where type 1 shows the view-angle switch again.
     */
    private int videoType = 0;
    // 0: avatar show video, 1: action video, 2: photo, 3: photo together with another user
    private int videoMode = 0;

    /**
     * Written by updateOperationUi, by stopRecording, and by the too-short branch of the muxer
     * callback, which sets it back to the begin state without redrawing the controls.
     */
    private int recordState = STATUS_RECORD_BEGIN;

    //默认时长
    private long recordMaxDuration = 30 * 1000;


    /**
     * Global left edge of the mode indicator, captured on the first switchRecordMode. A value of 0
     * means it has not been captured yet. The TranslateAnimation offsets are measured from it, and
     * indicatorCurrentX holds the indicator's last target left edge.
     */
    private int indicatorStartX;
    private int indicatorCurrentX;

    /**
     * The only message code the handler acts on. startProgressTimer and stopProgressTimer add and
     * remove it.
     */
    private static final int MSG_PROGRESS_TIMER = 1;
    /**
     * Runs the progress timer on the main looper as a chain of MSG_PROGRESS_TIMER messages, each
     * scheduling the next one 50 ms later until the time limit passes.
     */
    DelayedHandler messageHandler = new DelayedHandler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // When the activity is finishing, pending ticks are dropped and the chain ends, so no
            // tick touches views that are going away.
            if (isActivityFinishing()) {
                stopProgressTimer();
                return false;
            }
            if (msg.what == MSG_PROGRESS_TIMER) {
                // The ring counts down. With recordMaxDuration 30000 and 12000 ms elapsed, the
                // progress is 18000 against a max of 30000.
                long elapsedTime = System.currentTimeMillis() - recordStartTime;
                progressRecord.setProgress((int) (recordMaxDuration - elapsedTime));
                // The strict comparison lets one more tick run after the limit is reached. A
                // successful stop shows a loading dialog, which updateOperationUi dismisses once
                // the muxer result arrives. A failed stop resets to the begin state.
                if (elapsedTime > recordMaxDuration) {
                    if (!stopRecording(false)) {
                        updateOperationUi(STATUS_RECORD_BEGIN);
                    } else {
                        GlobalProgressDialog.showLoading(getChildFragmentManager());
                    }
                } else {
                    // The next tick is queued only when the limit has not passed, so stopping is
                    // the only way the chain ends on its own.
                    messageHandler.sendMessageDelayed(MSG_PROGRESS_TIMER, 50);
                }
            }
            return false;
        }
    });

    /**
     * Returns a new UploadPresenter through createPresenter. Every presenter cast to
     * RoomContract.Presenter in this class depends on that type.
     */
    public IPresenter newPresenter() {
        return createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_video_record;
    }

    @Override
    protected void initViews() {
        LogUtils.debug(tag, "initView");
        // The views must be bound before anything below touches them. rootView is expected to be
        // inflated from getLayoutId at this point.
        unbinder = ButterKnife.bind(this, rootView);

        // Screens taller than 16:9 show the black strip at the bottom. For example, an 18:9 screen
        // has a ratio of 2.0, which is above about 1.78.
        if (DensityUtils.getScreenAspectRatio(context) > 16.0 / 9) {
            viewBlackBottom.setVisibility(View.VISIBLE);
        } else {
            viewBlackBottom.setVisibility(View.GONE);
        }
        // Both co-take avatars start fully transparent. Only the mode 3 begin state calls
        // ViewAnimator.show on them.
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        ftvCotakePhotoPerson.loadResource(R.drawable.ic_avatar_cotake_photo);
        rlCotakePhotoPerson.setAlpha(0.0f);
        ftvCotakePhotoMyAvatar.loadImage(userInfo.mAvatar, R.drawable.default_avatar);
        ftvCotakePhotoMyAvatar.setAlpha(0.0f);
        ftvAvatarAction.loadResource(R.drawable.ic_record_action);
        LogUtils.debug(tag, "initView 222");
        if (getArguments() != null) {
            videoType = getArguments().getInt("video_type", 0);
            videoMode = getArguments().getInt("video_mode", 0);
            // A mode of 0 becomes the action-video mode 1 when a "video_action" argument holds an
            // option with an id of 0 or more. A negative id or a missing option leaves mode 0.
            if (videoMode == 0) {
                AvatarPropGriddingOption action = (AvatarPropGriddingOption) getArguments().getSerializable("video_action");
                if (action != null && action.getId() >= 0) {
                    videoMode = 1;
                }
            }
            // A preselected person becomes the TPT role id and fills the person slot, as
            // onTptPersonSelected does for a person chosen later.
            User user = (User) getArguments().getSerializable("tpt_person");
            if (user != null) {
                ((AvatarPropCallback) getActivity()).setTptRoleId("" + user.getUid());
                ftvCotakePhotoPerson.loadImage(user.getAvatar(), 0);
                ivCotakePhotoReplace.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.debug(tag, "initView mRecordMode= " + videoMode);
        // Listeners are bound before the camera pose is applied and the tip is shown, so the
        // record controls respond as soon as the view is visible.
        bindClickListeners();
        LogUtils.debug(tag, "initView mRecordMode 333");
        initCameraPose();
        LogUtils.debug(tag, "initView mRecordMode 444");
        // showFirstRecordTip shows the first-use dialog once, then records in AppPrefs that it was
        // shown.
        showFirstRecordTip();
        // For any mode other than 0, switchRecordMode runs inside progressRecord.post. It reads
        // global view rectangles for the indicator animation, which are only valid after layout.
        if (videoMode != 0) {
            updateOperationUi(STATUS_RECORD_BEGIN);
            progressRecord.post(() -> {
                switchRecordMode();
            });
        }
        // Registered last and unregistered first in onDestroyView. Event handlers therefore run
        // only while the bound views exist.
        EventBus.register(this);
    }

    @Override
    protected void initData() {
        // Makes sure the recording directory exists before any recording writes into it.
        // startRecording runs the same check again.
        File dir = new File(StoragePaths.recordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and stopping the timer come before the views are unbound, so no event or
        // tick reaches an unbound view. Any unsaved video, cover or photo is deleted.
        EventBus.unregister(this);
        stopProgressTimer();
        releasePlayer();
        removeRecordFiles();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * The presenter type here decides which RoomContract.Presenter calls the casts below reach.
     */
    public RoomContract.Presenter createPresenter() {
        return new UploadPresenter();
    }

    @Override
    public void showSavedToAlbum() {
        // Posts a Stub event, shows a toast, then resets the screen. The reset deletes the local
        // media files, because the begin state clears them.
        EventBus.post(new Stub());
        ToastUtils.showRes(getActivity(), R.string.save_to_album_success);
        refreshRecordUi();
    }

    /**
     * Receives ShareSDK results for one share key. Each callback switches to the UI thread and
     * does nothing once the fragment has no activity. Only onComplete reports the key to the
     * presenter and resets the screen.
     */
    private class ShareActionListener implements PlatformActionListener {
        private String shareKey;

        public ShareActionListener(String shareKey) {
            this.shareKey = shareKey;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ((RoomContract.Presenter) presenter).reportShareSuccess(shareKey);
            // The report above happens even when the activity is gone. Only the UI work is
            // skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    refreshRecordUi();
                    ToastUtils.showRes(getContext(), R.string.share_success);
                });
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ToastUtils.showRes(getContext(), R.string.share_failed);
                });
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ToastUtils.showRes(getContext(), R.string.share_cancel);
                });
            }
        }
    }

    @Override
    public void showShareKey(int mediaType, int platform, String shareKey) {
        // mediaType 1 shares the photo and type 2 the video, matching sharePictureTo and shareVideoTo.
        // Platform codes are 1 QQ, 2 WeChat friend, 3 in-app friend, 4 WeChat Moments and 6
        // Douyin. FB_SHARE_TYPE is reported as "3" for photos and "4" for videos.
        if (mediaType == 1) {
            // Photo shares use the file at photoPath. QQ, WeChat friend and Moments go through
            // shareToPlatform, and ShareActionListener reports the share key once the platform
            // confirms.
            switch (platform) {
                case 1://QQ
                    shareToPlatform(QQ.NAME, shareKey);
                    break;
                case 2://微信好友
                    shareToPlatform(Wechat.NAME, shareKey);
                    break;
                case 3://好友
                    // Sharing a photo to an in-app friend first uploads it, then sends it as a
                    // chat image carrying the same share key.
                    ShareFriendSelectDialog photoFriendDialog = new ShareFriendSelectDialog();
                    photoFriendDialog.setSelectListener((user) -> {
                        uploadPhotoAndSubmit(user.getUid(), shareKey);
                    });
                    photoFriendDialog.showDialog(getChildFragmentManager());
                    break;
                case 4://微信朋友圈
                    shareToPlatform(WechatMoments.NAME, shareKey);
                    break;
            }
            // The analytics event is sent after the switch for any platform code, including codes
            // that match no case.
            Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(platform), "FB_SHARE_TYPE", "3");
        } else if (mediaType == 2) {
            switch (platform) {
                case 1://QQ

                    Intent qqIntent = new Intent(Intent.ACTION_SEND);
                    ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    qqIntent.setComponent(comp);

                    File qqFile = new File(videoPath);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getContext().getApplicationContext(), DensityUtils.getPackageName(getActivity()) + ".fileprovider", qqFile);
                    } else {
                        uri = Uri.fromFile(qqFile);
                    }

                    qqIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    qqIntent.setType("video/*");
                    // The share key is reported as soon as the chooser is launched. The result of
                    // the external share is never seen here.
                    startActivity(Intent.createChooser(qqIntent, "分享"));
                    ((RoomContract.Presenter) presenter).reportShareSuccess(shareKey);
                    break;
                case 2://微信好友
                    // The WeChat path builds its N-and-later URI through AppUtils.getVideoUri
                    // rather than FileProvider. Like QQ, it reports success right after the
                    // chooser opens.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(component);

                    File file = new File(videoPath);
                    Uri videoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        videoUri = AppUtils.getVideoUri(getContext(), file);
                    } else {
                        videoUri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    intent.setType("video/mp4");
                    startActivity(Intent.createChooser(intent, "分享"));
                    ((RoomContract.Presenter) presenter).reportShareSuccess(shareKey);
                    break;
                case 3://好友

                    // A selected friend gets the video through uploadVideoAndSubmit, which uploads
                    // the video and its cover before sending the chat message.
                    ShareFriendSelectDialog shareFriendDialog = new ShareFriendSelectDialog();
                    shareFriendDialog.setSelectListener((user) -> {
                        shareToUser(shareKey, user);
                    });
                    shareFriendDialog.showDialog(getChildFragmentManager());

                    break;
                case 6://抖音

                    // Douyin is reached through ShareSDK with SHARE_VIDEO. Its outcome comes back
                    // through ShareActionListener, which reports the key only on completion.
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setFilePath(videoPath);
                    shareParams.setShareType(Platform.SHARE_VIDEO);
                    shareParams.setActivity(getActivity());
                    Platform dy = ShareSDK.getPlatform(Douyin.NAME);
                    dy.setPlatformActionListener(new ShareActionListener(shareKey));
                    dy.share(shareParams);

                    break;
            }
            Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(platform), "FB_SHARE_TYPE", "4");
        }
    }

    /**
     * Passes the selected user's uid as the chat target for the video upload.
     */
    private void shareToUser(String shareKey, User user) {
        uploadVideoAndSubmit(user.getUid(), shareKey);
    }

    @Override
    public void showSharedToFriend(String shareKey) {
        ((RoomContract.Presenter) presenter).reportShareSuccess(shareKey);
        refreshRecordUi();
        ToastUtils.showRes(getContext(), R.string.share_success);
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        // Only code 4 is handled: it reloads the current user's avatar into the co-take slot from
        // LoginManager. All other codes are ignored.
        switch (envelope.code) {
            case 4:
                ftvCotakePhotoMyAvatar.loadImage(LoginManager.getInstance().getUserInfo().mAvatar, R.drawable.default_avatar);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onDynamicPublishSuccessEvent(Vacant vacant) {
        refreshRecordUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoMode == 0) {
            initCameraPose();
        }
    }

    @OnClick({R.id.ll_record_action, R.id.tv_avatar_show, R.id.tv_cotake_photo, R
            .id.tv_take_photo, R.id.iv_avatar_video_save, R.id.iv_avatar_video_download, R.id.iv_avatar_video_share, R.id.tv_publish_dynamic, R.id.iv_close, R.id.iv_start_record, R.id
            .ll_record_change_view_angle, R.id.iv_play_pause, R.id.view_show_player_icon, R.id.ftv_cotake_photo_person})
    public void onClick(View view) {
        // Dispatches every view bound through @OnClick. The record button and the progress ring
        // use SafeClickListener instances set in bindClickListeners instead.
        switch (view.getId()) {
            case R.id.ftv_cotake_photo_person:
                // The dialog uses getFragmentManager, not the child manager the other dialogs here
                // use.
                SelectUserDialog dialog = SelectUserDialog.newInstance((User user) -> {
                    onTptPersonSelected(user);

                });
                dialog.showDialog(getFragmentManager());
                break;
            case R.id.iv_avatar_video_download:
                // Copies the photo to the gallery in modes 2 and 3 and the video in modes 0 and 1.
                // Nothing happens while the matching path is empty.
                if (videoMode == 2 || videoMode == 3) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        AppUtils.saveToGallery(context, new File(photoPath));
                        ToastUtils.showRes(context, R.string.video_download_complete_tip);
                    }
                } else if ((videoMode == 0 || videoMode == 1)) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        AppUtils.saveToGallery(context, new File(videoPath));
                        ToastUtils.showRes(context, R.string.video_download_complete_tip);
                    }
                }
                break;
            case R.id.iv_avatar_video_save:
                // Photos are submitted with their decoded width and height and skipped if
                // BitmapUtils cannot read the size. Videos are submitted as 720 by 1280, the size
                // passed to StartRecord, together with the cover and recordDuration.
                if (videoMode == 2 || videoMode == 3) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        int[] size = BitmapUtils.getImageSize(photoPath);
                        if (size != null) {
                            ((RoomContract.Presenter) presenter).submitImage(photoPath, size[0], size[1]);
                        }
                    }
                } else if ((videoMode == 0 || videoMode == 1)) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        ((RoomContract.Presenter) presenter).submitVideo(videoPath, 720, 1280, coverPath, recordDuration);
                    }
                }
                break;
            case R.id.iv_avatar_video_share:
                // photoPath is checked first. A captured photo always opens the picture dialog,
                // even if a video path is also set.
                if (!AppUtils.isNullOrNullString(photoPath)) {
                    SharePictureDialog sharePictureDialog = new SharePictureDialog();
                    sharePictureDialog.setShareListener((String site) -> {
                        sharePictureTo(site);
                    });
                    sharePictureDialog.showDialog(getChildFragmentManager());
                } else if (!AppUtils.isNullOrNullString(videoPath)) {
                    ShareVideoDialog shareVideoDialog = new ShareVideoDialog();
                    shareVideoDialog.setShareListener((String site) -> {
                        shareVideoTo(site);
                    });
                    shareVideoDialog.showDialog(getChildFragmentManager());
                }
                break;
            case R.id.ll_record_action:
                // Nothing happens unless the activity implements AvatarPropCallback. Modes 0 and 1
                // call loadPocketGroupPhotos, mode 2 calls loadPocketVideos and mode 3 calls
                // loadPocketPhotos.
                if (getActivity() instanceof AvatarPropCallback) {
                    if (videoMode == 0 || videoMode == 1) {
                        ((AvatarPropCallback) getActivity()).loadPocketGroupPhotos();
                    } else if (videoMode == 2) {
                        ((AvatarPropCallback) getActivity()).loadPocketVideos();
                    } else if (videoMode == 3) {
                        ((AvatarPropCallback) getActivity()).loadPocketPhotos();
                    }
                }

                break;
            case R.id.tv_avatar_show:
                // Mode tabs are ignored while a clip is recording. This tab acts only when leaving
                // mode 2 or 3, and it returns to mode 0, not to mode 1.
                if ((videoMode != 0 && videoMode != 1) && !isClipRecorded()) {
                    videoMode = 0;
                    switchRecordMode();
                    updateOperationUi(STATUS_RECORD_BEGIN);
                }
                break;
            case R.id.tv_cotake_photo:
                if (videoMode != 3 && !isClipRecorded()) {
                    videoMode = 3;
                    switchRecordMode();
                    updateOperationUi(STATUS_RECORD_BEGIN);
                }
                break;
            case R.id.tv_publish_dynamic:
                // Opens the publish screen with the photo and its measured size, or with a
                // VideoInfo built from the recording. The video gets the fixed 720 by 1280 size
                // and its on-disk byte length.
                if (videoMode == 2 || videoMode == 3) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        int[] size = BitmapUtils.getImageSize(photoPath);
                        if (size != null) {
                            DynamicPublishActivity.startWithImage(getActivity(), new ImageInfo(photoPath, size[0], size[1]));
                        }
                    }
                } else if (videoMode == 0 || videoMode == 1) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setVideoPath(videoPath);
                        videoInfo.setThumbnail(coverPath);
                        videoInfo.setWidth(720);
                        videoInfo.setHeight(1280);
                        videoInfo.setDuration((int) recordDuration);
                        videoInfo.setLength(new File(videoPath).length());
                        DynamicPublishActivity.startWithVideo(getActivity(), videoInfo);
                    }
                }
                break;
            case R.id.tv_take_photo:
                if (videoMode != 2 && !isClipRecorded()) {
                    videoMode = 2;
                    switchRecordMode();
                    updateOperationUi(STATUS_RECORD_BEGIN);
                }
                break;
            case R.id.iv_close:
                // Closing goes through the activity's back handling rather than removing the
                // fragment directly.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.ll_record_change_view_angle:
                toggleLookDirection();
                break;
            case R.id.iv_play_pause:
                // A prepared player toggles between pause and resume. A player that is not
                // prepared reloads the video through playRecordedVideo(false), which leaves
                // recordState as it is.
                if (videoPlayer != null) {
                    if (videoPlayer.isPrepared()) {
                        if (videoPlayer.isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }
                    } else {
                        playRecordedVideo(false);
                    }
                }
                break;
            case R.id.view_show_player_icon:
                // The tap area only shows or hides the pause icon while the video is playing. Once
                // playback ends, onCompletion shows the play icon itself.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    if (ivPlayPause.getVisibility() == View.VISIBLE) {
                        ivPlayPause.setVisibility(View.INVISIBLE);
                    } else {
                        ivPlayPause.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen person's uid, as a string, becomes the TPT role id. Mode 3 checks that
     * id to decide whether to show the person hint.
     */
    private void onTptPersonSelected(User user) {
        if (getActivity() == null) return;
        ((AvatarPropCallback) getActivity()).setTptRoleId("" + user.getUid());
        ftvCotakePhotoPerson.loadImage(user.getAvatar(), 0);
        ivCotakePhotoReplace.setVisibility(View.VISIBLE);

        // Only the person hint is hidden here. The action hint stays as updateOperationUi last set
        // it.
        tvTptPersonTips.setVisibility(View.INVISIBLE);
    }

    private void sharePictureTo(String site) {
        // Maps dialog site names to platform codes and requests a share key with media type 1. An
        // unknown site sends no request.
        switch (site) {
            case "share_qq": //QQ好友
                ((RoomContract.Presenter) presenter).requestShareKey(1, 1);
                break;
            case "share_wechat": //微信好友
                ((RoomContract.Presenter) presenter).requestShareKey(1, 2);
                break;
            case "share_friend": //好友
                ((RoomContract.Presenter) presenter).requestShareKey(1, 3);
                break;
            case "share_wechat_moments": //微信朋友圈
                ((RoomContract.Presenter) presenter).requestShareKey(1, 4);
                break;
            default:
                break;
        }
    }

    private void shareVideoTo(String site) {
        // Same mapping with media type 2. Site "share_douyin" maps to code 6, and code 4 is not
        // offered for video.
        switch (site) {
            case "share_qq": //QQ好友
                ((RoomContract.Presenter) presenter).requestShareKey(2, 1);
                break;
            case "share_wechat": //微信好友
                ((RoomContract.Presenter) presenter).requestShareKey(2, 2);
                break;
            case "share_friend": //好友
                ((RoomContract.Presenter) presenter).requestShareKey(2, 3);
                break;
            case "share_douyin": //抖音好友
                ((RoomContract.Presenter) presenter).requestShareKey(2, 6);
                break;
            default:
                break;
        }
    }

    public int getVideoMode() {
        return videoMode;
    }

    /**
     * Only stores the value. Callers must also run switchRecordMode or updateOperationUi for the
     * screen to follow.
     */
    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * Mode 0 restarts the camera preview. The reset to the start state then deletes the current media
     * files.
     */
    public void refreshRecordUi() {
        // Mode 0 restarts the camera preview before the reset, because onRecordComplete stops it
        // before playback.
        if (videoMode == 0) {
            if (getActivity() != null) {
                ((AvatarPropCallback) getActivity()).startCameraPreview();
            }
        }
        updateOperationUi(STATUS_RECORD_BEGIN);
    }

    /**
     * Mode 1 previews the selected action's animation instead of a fixed camera pose.
     */
    private void initCameraPose() {
        if (videoMode == 1) {
            applyGriddingAnimation();
        } else {
            applyLookDirection();
        }
    }

    /**
     * Translates lookDirection into a camera pose for the current user. Any value outside 0 to 2
     * sends no command.
     */
    private void applyLookDirection() {
        if (lookDirection == 2) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Half);
        } else if (lookDirection == 0) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        } else if (lookDirection == 1) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        }
    }

    /**
     * Cycles half body to three-quarter to full body and back to half. For example, 2 becomes 1
     * (TQHalf), 1 becomes 0 (Full), and 0 becomes 2 (Half).
     */
    private void toggleLookDirection() {
        if (lookDirection == 1) {
            lookDirection = 0;
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        } else if (lookDirection == 2) {
            lookDirection = 1;
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        } else if (lookDirection == 0) {
            lookDirection = 2;
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Half);
        }
    }

    private void showFirstRecordTip() {
        // Any progress dialog is dismissed first so the tip dialog is not covered. The flag is
        // saved before showing, so the tip appears at most once even if showing fails.
        if (!AppPrefs.getInstance().isFirstRecordTipShown()) {
            GlobalProgressDialog.dismissProgress();
            AppPrefs.getInstance().setFirstRecordTipShown(true);
            FirstRecordTipDialog dialog = new FirstRecordTipDialog();
            dialog.showDialog(getChildFragmentManager());
        }
    }


    /**
     * Public entry point that puts the screen back in its begin state, discarding current media.
     */
    public void refreshOperationUi() {
        LogUtils.debug(tag, "updateOprationUI");
        updateOperationUi(STATUS_RECORD_BEGIN);
    }

    /**
     * Sets recordState and the visible controls for status. Any value other than recording or
     * playing is treated as the begin state. It also dismisses the global progress dialog, which
     * ends the loading shown after a stop or a photo.
     */
    private void updateOperationUi(int status) {
        LogUtils.debug(tag, "updateOprationUI state=" + status + "mode=" + videoMode);
        GlobalProgressDialog.dismissProgress();
        recordState = status;
        // The pause icon is hidden on every transition. During playback it reappears only through
        // the tap area or onCompletion.
        ivPlayPause.setVisibility(View.INVISIBLE);
        // Preview state: the close button turns into a back arrow, the record controls give way to
        // the save, share and publish panel, and photos are shown in the preview image.
        if (status == STATUS_PLAYING_VIDEO) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setImageResource(R.drawable.ic_3d_back);
            viewPlayPauseDetector.setVisibility(View.VISIBLE);
            rlPlayView.setVisibility(View.VISIBLE);
            clRecordTodo.setVisibility(View.VISIBLE);
            clRecordMode.setVisibility(View.GONE);
            rlRecordButtons.setVisibility(View.GONE);
            if (videoMode == 2 || videoMode == 3) {
                LogUtils.debug(tag, "updateOprationUI mCurrentPhotoPath=" + photoPath);
                if (!AppUtils.isNullOrNullString(photoPath)) {
                    ftvPhotoPreview.setVisibility(View.VISIBLE);
                    ftvPhotoPreview.loadImage(photoPath, 0);
                }
            }
        } else if (status == STATUS_RECORDING) {
            ivClose.setVisibility(View.INVISIBLE);
            llRecordChangeViewAngle.setVisibility(View.INVISIBLE);
            clRecordTodo.setVisibility(View.INVISIBLE);
            clRecordMode.setVisibility(View.VISIBLE);
            llRecordAction.setVisibility(View.INVISIBLE);
            ftvCotakePhotoMyAvatar.setVisibility(View.INVISIBLE);
            rlCotakePhotoPerson.setVisibility(View.INVISIBLE);
        } else {
            // Begin state: the preview is torn down, and releasePlayer plus removeRecordFiles
            // delete every current video, cover and photo.
            ftvPhotoPreview.setVisibility(View.INVISIBLE);
            rlPlayView.setVisibility(View.INVISIBLE);
            viewPlayPauseDetector.setVisibility(View.GONE);
            releasePlayer();
            removeRecordFiles();
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setImageResource(R.drawable.ic_3d_close);
            clRecordTodo.setVisibility(View.GONE);
            clRecordMode.setVisibility(View.VISIBLE);
            rlRecordButtons.setVisibility(View.VISIBLE);
            llRecordAction.setVisibility(View.VISIBLE);
            tvTptPersonTips.setVisibility(View.INVISIBLE);
            tvTptActionTips.setVisibility(View.INVISIBLE);
            // Only mode 0 resets the limit to 30000 ms. Mode 1 keeps the last animation-based
            // limit until onAnimationApplied sets a new one during recording.
            if (videoMode == 0) {
                recordMaxDuration = 30 * 1000;
                ViewAnimator.hide(ftvCotakePhotoMyAvatar, 0);
                ViewAnimator.hide(rlCotakePhotoPerson, 0);
                ViewAnimator.show(llRecordChangeViewAngle, ViewAnimator.ANIM_DIRECTION);
                ftvAvatarAction.loadResource(R.drawable.ic_record_action);
                tvRecordAction.setText(R.string.avatar_3d_action);
            } else if (videoMode == 1) {
                ViewAnimator.hide(ftvCotakePhotoMyAvatar, 0);
                ViewAnimator.hide(rlCotakePhotoPerson, 0);
                ViewAnimator.hide(llRecordChangeViewAngle, ViewAnimator.ANIM_DIRECTION);
                ftvAvatarAction.loadResource(R.drawable.ic_record_action);
                tvRecordAction.setText(R.string.avatar_3d_action);
                // Plays the chosen action as a preview. With clipRecorded false,
                // onAnimationApplied ignores the reply, so the limit and the timer stay as they
                // are.
                applyGriddingAnimation();
            } else if (videoMode == 2) {
                ViewAnimator.hide(llRecordChangeViewAngle, 0);
                ViewAnimator.hide(ftvCotakePhotoMyAvatar, 0);
                ViewAnimator.hide(rlCotakePhotoPerson, 0);
                ftvAvatarAction.loadResource(R.drawable.ic_avatar_take_photo_pose);
                tvRecordAction.setText(R.string.avatar_3d_pose);
            } else if (videoMode == 3) {
                ViewAnimator.hide(llRecordChangeViewAngle, 0);
                ViewAnimator.show(ftvCotakePhotoMyAvatar, ViewAnimator.ANIM_DIRECTION);
                ViewAnimator.show(rlCotakePhotoPerson, ViewAnimator.ANIM_DIRECTION);
                ftvAvatarAction.loadResource(R.drawable.ic_avatar_take_photo_pose);
                tvRecordAction.setText(R.string.avatar_3d_pose);

                tvTptPersonTips.setVisibility(View.INVISIBLE);
                tvTptActionTips.setVisibility(View.INVISIBLE);
                // In mode 3 each hint stays visible until both an action and a person are chosen.
                // The person choice is stored as the TPT role id by onTptPersonSelected.
                AvatarPropGriddingOption selectedAction = ((AvatarPropCallback) getActivity()).getSelectedPropOption();
                // The action hint shows when no option is selected or its id is negative. The
                // person hint shows when no TPT role id is stored.
                if (selectedAction == null || selectedAction.getId() < 0) {
                    tvTptActionTips.setVisibility(View.VISIBLE);
                }
                if (AppUtils.isNullOrNullString(((AvatarPropCallback) getActivity()).getTptRoleId())) {
                    tvTptPersonTips.setVisibility(View.VISIBLE);
                }
            }
        }
        LogUtils.debug(tag, "updateOprationUI ====>");
    }

    /**
     * Resets the avatar for a new mode: props cleared, animation -1, the TPT scene exited and the
     * camera set to full body. Mode 0 starts the camera preview with face tracking and pets shown,
     * mode 2 shows pets without face tracking, and other modes hide them.
     */
    private void switchRecordMode() {
        ((AvatarPropCallback) getActivity()).resetProps();
        // The animation id -1 is also sent when recording starts. Here it resets any action left
        // by the previous mode.
        UnityBridge.Ins().ApplyAnimation(
                LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive,
                AnimType.Action,
                -1,
                null);
        UnityBridge.Ins().ExitTPT(null);
        // Every mode switch starts at full body, so the next tap on the angle switch goes to half
        // body.
        lookDirection = 0;
        applyLookDirection();

        if (videoMode == 0) {
            ((AvatarPropCallback) getActivity()).startCameraPreview();
            ((AvatarPropCallback) getActivity()).setFaceTrackEnabled(true);
            ((AvatarPropCallback) getActivity()).setPetsVisible(true);
        } else {
            ((AvatarPropCallback) getActivity()).setFaceTrackEnabled(false);
            ((AvatarPropCallback) getActivity()).stopCameraPreview();
            if (videoMode == 2) {
                ((AvatarPropCallback) getActivity()).setPetsVisible(true);
            } else {
                ((AvatarPropCallback) getActivity()).setPetsVisible(false);
            }
        }

        // The indicator's own rectangle gives its width for centring. Its left edge is kept only
        // the first time, as the origin for all later offsets.
        Rect startRect = new Rect();
        viewRecordModeIndicator.getGlobalVisibleRect(startRect);
        if (indicatorStartX == 0) {
            indicatorStartX = startRect.left;
            indicatorCurrentX = indicatorStartX;
        }

        Rect currentRect = new Rect();
        // The selected tab is drawn in white and the other two at 50 percent white. Its rectangle
        // becomes the indicator's target.
        if (videoMode == 3) {
            tvAvatarShow.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvCotakePhoto.setTextColor(getResources().getColor(R.color.white));
            tvTakePhoto.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvRecordAction.setText(R.string.avatar_3d_pose);
            tvCotakePhoto.getGlobalVisibleRect(currentRect);
        } else if (videoMode == 2) {
            tvAvatarShow.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvCotakePhoto.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvTakePhoto.setTextColor(getResources().getColor(R.color.white));
            tvTakePhoto.getGlobalVisibleRect(currentRect);
        } else {
            tvAvatarShow.setTextColor(getResources().getColor(R.color.white));
            tvCotakePhoto.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvTakePhoto.setTextColor(getResources().getColor(R.color.transparent_50_white));
            tvAvatarShow.getGlobalVisibleRect(currentRect);
        }
        // The indicator is centred under the chosen tab, relative to its origin. With an origin of
        // 100, an indicator 40 wide and a tab at 300 that is 120 wide, the target left is 340 and
        // endX is 240.
        int endX = currentRect.left + (currentRect.width() - startRect.width()) / 2 - indicatorStartX;
        // The animation starts at the previous target offset. Without setFillAfter the view would
        // jump back to its laid-out position when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(indicatorCurrentX - indicatorStartX, endX, 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        viewRecordModeIndicator.startAnimation(animation);
        // Stores the absolute target left edge, 340 in the example above. The next switch starts
        // from that offset.
        indicatorCurrentX = currentRect.left + (currentRect.width() - startRect.width()) / 2;

        // Dragging the avatar is disabled only in the co-take mode 3.
        if (videoMode == 3) {
            UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, false, null);
        } else {
            UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, true, null);
        }
    }

    /**
     * With updateState true the screen switches to the preview layout first, so rlPlayView is
     * visible and the player can attach to it.
     */
    private void playRecordedVideo(boolean updateState) {
        if (updateState) {
            updateOperationUi(STATUS_PLAYING_VIDEO);
        }
        playVideo(videoPath, rlPlayView);
    }

    private void playVideo(String videoPath, ViewGroup containerView) {
        // The first call builds the player at the container's measured size. Later calls keep that
        // player and load the new URI into it.
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayerView();
            videoPlayer.setListener(new VideoPlayerListenerAdapter() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onReplay() {
                    super.onReplay();
                    // Resets the aspect mode to 0 on every replay.
                    videoPlayer.setAspectMode(0);
                }

                @Override
                public void onCompletion() {
                    // A completion that arrives while the activity is finishing changes no views.
                    if (isActivityFinishing()) return;
                    ivPlayPause.setImageResource(R.drawable.ic_white_play);
                    ivPlayPause.setVisibility(View.VISIBLE);
                }
            });
            Uri uri = Uri.parse(videoPath);

            containerView.setVisibility(View.VISIBLE);

            // The container is made visible before setup. Its measured size is only meaningful if
            // layout has already happened.
            videoPlayer.setup(context, containerView, containerView.getMeasuredWidth(), containerView.getMeasuredHeight(), uri);

        } else {
            Uri uri = Uri.parse(videoPath);
            videoPlayer.load(uri);
        }
        // A new load shows the pause image, but the icon stays hidden until the tap area reveals
        // it.
        ivPlayPause.setImageResource(R.drawable.ic_white_pause);
        ivPlayPause.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the play image while paused. Whether the icon itself is visible is left unchanged.
     */
    private void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_white_play);
        }
    }

    /**
     * Continues playback by seeking to the current position, then shows the pause image.
     */
    private void resumePlayback() {
        if (videoPlayer != null) {
            videoPlayer.seekTo(videoPlayer.getCurrentPosition());
            ivPlayPause.setImageResource(R.drawable.ic_white_pause);
        }
    }

    /**
     * Detaches from the container before pausing and releasing. The field is then cleared so the
     * next playVideo builds a new player.
     */
    private void releasePlayer() {
        if (videoPlayer == null) return;
        videoPlayer.detach();
        videoPlayer.pause();
        videoPlayer.release();
        videoPlayer = null;
    }

    /**
     * Does nothing while a clip is already recording. clipRecorded is set only by the start
     * acknowledgement, so a second tap before that reply can issue another start request.
     */
    private void startRecording() {
        if (!clipRecorded) {
            File dir = new File(StoragePaths.recordDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (videoMode == 1) {
                Analytics.getInstance().getTracker().onEvent("BUILD_AVATAR_MOTION");
            } else if (videoMode == 0) {
                Analytics.getInstance().getTracker().onEvent("BUILD_AVATAR_SHOW");
            }
            // The start time is also the file stem. A start at 1700000000000 ms writes recordDir
            // plus "1700000000000.mp4", and later its cover with ".jpg".
            recordStartTime = System.currentTimeMillis();
            videoPath = StoragePaths.recordDir + recordStartTime + ".mp4";

            UnityBridge.Ins().ApplyAnimation(
                    LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive,
                    AnimType.Action,
                    -1,
                    null);
            // StartRecord takes two callbacks. The MuxerCallback's onFinished arrives after
            // StopRecord and is moved to the main thread. The lambda receives the start
            // acknowledgement and is what sets clipRecorded. The 720 by 1280 size is used again
            // for saving and publishing.
            UnityBridge.Ins().StartRecord(videoPath, 720, 1280, 2048 * 1024, 30, new MuxerCallback() {
                @Override
                public void onFinished(String s) {
                    RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                        // A user stop under 3000 ms discards the clip without opening the preview.
                        // It restores the action picker, and replays the selected action in mode 1
                        // or shows the action label otherwise. A timer stop is never discarded
                        // here, however short.
                        if (stoppedByUser && recordDuration < 3000) {
                            GlobalProgressDialog.dismissProgress();
                            recordState = STATUS_RECORD_BEGIN;
                            ToastUtils.showRes(getActivity(), R.string.voice_record_too_short_toast);
                            removeRecordFiles();
                            llRecordAction.setVisibility(View.VISIBLE);
                            if (videoMode == 1) {
                                applyGriddingAnimation();
                            } else {
                                tvRecordAction.setVisibility(View.VISIBLE);
                                if (videoType == 1) {
                                    llRecordChangeViewAngle.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            onRecordComplete(recordDuration);
                        }
                    });
                }

                @Override
                public void onStarted() {

                }
            }, s -> {
                // A reply that does not parse, or that reports failure, deletes any partial files
                // and restores the start button. clipRecorded stays false.
                NativeMassageBack recordAck = JsonUtils.fromJsonSafe(s, NativeMassageBack.class);
                if (recordAck == null || !recordAck.success) {
                    removeRecordFiles();
                    ToastUtils.show(getContext(), "操作失败，请重试");
                    ivStartRecord.setVisibility(View.VISIBLE);
                    progressRecord.setVisibility(View.INVISIBLE);
                } else {
                    // The cover frame is captured 1000 ms into the recording, under the same stem
                    // as the video. coverPath is set right away, before the file exists.
                    RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 1000, TimeUnit.MILLISECONDS, () -> {
                        takeCoverShot();
                    });
                    coverPath = StoragePaths.recordDir + recordStartTime + ".jpg";
                    clipRecorded = true;
                    updateOperationUi(STATUS_RECORDING);
                    // In mode 1 the timer does not start here. onAnimationApplied starts it once
                    // the animation length is known. Other modes count down from the current
                    // recordMaxDuration.
                    if (videoMode == 1) {
                        applyGriddingAnimation();
                    } else {
                        progressRecord.setMax((int) recordMaxDuration);
                        startProgressTimer();
                    }
                }
            });

            // The start button is swapped for the ring immediately, before the acknowledgement.
            // The failure branch above swaps them back.
            ivStartRecord.setVisibility(View.INVISIBLE);
            progressRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the current frame to recordDir under the recordStartTime stem, which is the name
     * coverPath expects.
     */
    private void takeCoverShot() {
        UnityBridge.Ins().CameraShotcut(StoragePaths.recordDir, "" + recordStartTime, null);
    }

    /**
     * Returns true only if a clip was recording and its video file already exists. On false it
     * shows an error toast, and callers reset to the begin state. clipRecorded is cleared before
     * StopRecord, so a second stop does nothing but toast.
     */
    private boolean stopRecording(boolean stopedByUser) {
        boolean succeed = false;
        if (clipRecorded) {
            clipRecorded = false;
            recordDuration = System.currentTimeMillis() - recordStartTime;
            this.stoppedByUser = stopedByUser;
            recordState = STATUS_RECORD_STOPED;
            UnityBridge.Ins().StopRecord((String obj) -> {
                LogUtils.debug(tag, "StopRecord" + obj);
            });
            stopProgressTimer();
            ivClose.setVisibility(View.VISIBLE);
            ivStartRecord.setVisibility(View.VISIBLE);
            progressRecord.setVisibility(View.INVISIBLE);
            // Zeroing the max and progress clears the ring for the next recording.
            progressRecord.setMax(0);
            progressRecord.setProgress(0);

            // This checks only that the muxer has created the file, not that it is complete.
            // Playback waits for onFinished.
            File file = new File(videoPath);
            if (file.exists()) {
                succeed = true;
            }
        }
        if (!succeed) {
            ToastUtils.showRes(context, R.string.record_error_toast);
        }
        return succeed;
    }

    /**
     * Plays the clip when modes 0 or 1 recorded at least 3000 ms, or when any mode reached the
     * limit. For example, a mode 1 limit of 2600 ms with a timer stop at 2650 ms still plays,
     * because 2650 is at least 2600.
     */
    private void onRecordComplete(long recordedMS) {
        LogUtils.debug(tag, "onRecordComplete recordedMS=" + recordedMS);
        if ((videoMode == 0 && recordedMS >= 3000)
                || (videoMode == 1 && recordedMS >= 3000)
                || recordedMS >= recordMaxDuration) {
            // Mode 0 stops the live camera preview before showing the recorded video.
            // refreshRecordUi starts it again.
            if (videoMode == 0) {
                if (getActivity() != null) {
                    ((AvatarPropCallback) getActivity()).stopCameraPreview();
                }
            }
            playRecordedVideo(true);
        }
    }

    /**
     * Deletes each existing video, cover and photo file and resets its path to "". hasPendingMedia
     * and the save, share and publish actions then see no media.
     */
    private void removeRecordFiles() {
        LogUtils.debug(tag, "removeRecordFilesUseless");
        if (!AppUtils.isNullOrNullString(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
            videoPath = "";
        }
        if (!AppUtils.isNullOrNullString(coverPath)) {
            File file = new File(coverPath);
            if (file.exists()) {
                file.delete();
            }
            coverPath = "";
        }
        if (!AppUtils.isNullOrNullString(photoPath)) {
            File file = new File(photoPath);
            if (file.exists()) {
                file.delete();
            }
            photoPath = "";
        }
    }

    /**
     * Sets up the two record controls with SafeClickListener. Both ignore taps in the stopped and
     * preview states, which keeps a second capture from starting before the current media is
     * handled.
     */
    private void bindClickListeners() {
        progressRecord.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping the ring stops only a clip that is recording. A successful stop shows a
                // loading dialog until the muxer result changes the layout.
                if (recordState == STATUS_RECORD_STOPED || recordState == STATUS_PLAYING_VIDEO) {
                    return;
                }
                if (clipRecorded) {
                    if (!stopRecording(true)) {
                        updateOperationUi(STATUS_RECORD_BEGIN);
                    } else {
                        GlobalProgressDialog.showLoading(getChildFragmentManager());
                    }
                }
            }
        });

        ivStartRecord.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (recordState == STATUS_RECORD_STOPED || recordState == STATUS_PLAYING_VIDEO) {
                    return;
                }
                if (videoMode == 0 || videoMode == 1) {
                    startRecording();
                } else if (videoMode == 2 || videoMode == 3) {
                    // Photos go to imageDir, named by the current milliseconds. photoPath is set
                    // first so the preview and share paths can find the file once the bridge
                    // replies.
                    String dir = StoragePaths.imageDir;
                    String fileName = "" + System.currentTimeMillis();
                    photoPath = dir + fileName + ".jpg";
                    UnityBridge.Ins().CameraShotcut(dir, fileName, this::onPhotoTaken);
                }
            }

            // Any reply from the bridge moves to the preview state. The message is only logged,
            // and the analytics event depends on whether the mode is 2 or not.
            private void onPhotoTaken(String msg) {
                LogUtils.debug(tag, "json" + msg);
                updateOperationUi(STATUS_PLAYING_VIDEO);
                if (videoMode == 2) {
                    Analytics.getInstance().getTracker().onEvent("BUILD_AVATAR_POSE");
                } else {
                    Analytics.getInstance().getTracker().onEvent("BUILD_AVATAR_TPT");
                }
            }
        });
    }

    /**
     * Cancelling first means repeated starts, such as onAnimationApplied running after the start
     * acknowledgement, never leave two 50 ms chains running.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        if (messageHandler != null) {
            messageHandler.sendMessage(MSG_PROGRESS_TIMER);
        }
    }

    private void stopProgressTimer() {
        // Removes any pending tick. A tick that is already running can still queue the next one.
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_PROGRESS_TIMER);
        }
    }

    /**
     * Does nothing when no option is selected or its id is negative. Otherwise it plays the
     * option's mapped resource as an action animation, and onAnimationApplied handles the reply.
     */
    private void applyGriddingAnimation() {
        AvatarPropGriddingOption option = ((AvatarPropCallback) getActivity()).getSelectedPropOption();
        if (option != null && option.getId() >= 0) {
            UnityBridge.Ins().ApplyAnimation(
                    LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive,
                    AnimType.Action,
                    AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId()),
                    this::onAnimationApplied);
        }
    }

    private void onAnimationApplied(String value) {
        // During recording, the limit becomes the time already elapsed plus the animation length.
        // If 400 ms have passed and animTime is 5.2 seconds, the limit is 400 + 5200 = 5600 ms,
        // and the timer restarts against it.
        ApplyAnimationMsgBack result = JsonUtils.fromJson(value, ApplyAnimationMsgBack.class);
        if (result != null && clipRecorded) {
            recordMaxDuration = System.currentTimeMillis() - recordStartTime + (long) (result.animTime * 1000);
            progressRecord.setMax((int) recordMaxDuration);

            startProgressTimer();
        }
    }

    public boolean isClipRecorded() {
        return clipRecorded;
    }

    /**
     * True while a video or photo path is set, that is, until removeRecordFiles clears them.
     */
    public boolean hasPendingMedia() {
        return !AppUtils.isNullOrNullString(videoPath) || !AppUtils.isNullOrNullString(photoPath);
    }

    /**
     * Shares the local image at photoPath through the named ShareSDK platform. ShareActionListener
     * reports the key only when the platform confirms.
     */
    private void shareToPlatform(String name, String shareKey) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImagePath(photoPath);  //此条是本地图片
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setActivity(getActivity());
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(new ShareActionListener(shareKey));
        platform.share(shareParams);

    }

    /**
     * Uploads the photo and sends it to targetId as an image chat message.
     */
    private void uploadPhotoAndSubmit(long targetId, String shareKey) {
        // Returns quietly when no UploadComponent is registered. Otherwise it uploads the jpg with
        // type code 7, and on success sends the returned URL and the file's byte length as a chat
        // image.
        UploadComponent component = Router.getInstance().getComponent(UploadComponent.class);
        if (component == null) return;
        showLoading();
        File photo = new File(photoPath);
        component.uploadFile(7, "jpg", photo, new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                hideLoading();
                ((RoomContract.Presenter) presenter).sendChatImage(targetId, result.url, photo.length(), shareKey);
            }

            @Override
            public void onFailure(int id, @Nullable String error, @Nullable Throwable throwable) {
                hideLoading();
            }
        });
    }

    /**
     * Uploads the video, then the cover, both with type code 8. The chat message is sent only
     * after both uploads succeed, and either failure just hides the loading indicator.
     */
    private void uploadVideoAndSubmit(long targetId, String shareKey) {
        UploadComponent component = Router.getInstance().getComponent(UploadComponent.class);
        if (component == null) return;
        showLoading();
        component.uploadFile(8, "mp4", new File(videoPath), new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                // The video's file id is captured before the nested cover upload, whose callback
                // parameter has the same name and would shadow it.
                long media = result.fileId;
                component.uploadFile(8, "jpg", new File(coverPath), new UploadComponent.UploadCallback() {
                    @Override
                    public void onSuccess(UploadComponent.UploadResult result) {
                        long cover = result.fileId;
                        Map<String, String> mediaMap = new HashMap<>();
                        mediaMap.put("video", "" + media);
                        mediaMap.put("cover", "" + cover);
                        // The duration is sent in whole seconds by integer division. 12750 ms
                        // becomes "12".
                        mediaMap.put("duration", "" + recordDuration / 1000);
                        mediaMap.put("size", "" + AppUtils.getFileSize(new File(videoPath)));
                        hideLoading();
                        ((RoomContract.Presenter) presenter).sendChatVideo(targetId, mediaMap, shareKey);
                    }

                    @Override
                    public void onFailure(int id, @Nullable String error, @Nullable Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onFailure(int id, @Nullable String error, @Nullable Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Stores the three arguments that initViews reads back as videoType, videoMode and the
     * preselected TPT person. A null person leaves the person slot at its default image.
     */
    public static AvatarVideoRecordFragment newInstance(int recordType, int currentMode, User selectedPerson) {
        AvatarVideoRecordFragment fragment = new AvatarVideoRecordFragment();
        Bundle args = new Bundle();
        args.putInt("video_type", recordType);
        args.putInt("video_mode", currentMode);
        args.putSerializable("tpt_person", selectedPerson);
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Runs a one-to-one call screen: an outgoing or incoming call is shown with a ringtone and
 * accept/cancel buttons until an event bus message of kind 21 joins a voice channel and starts the
 * call timer, and kind 22 ends it. For video calls, two roles are rendered through UnityBridge:
 * the local role is driven by the camera preview's tracking values, and the peer role
 * (imEvent.ownerId) is driven by expression data received through the voice service. The anonymous
 * IUnityDataProvider answers Unity's data requests for both roles. Each request for the local face
 * count also packs the local tracking values and sends them to the peer. Lifecycle callbacks
 * attach and detach the Unity view, regenerate the local role and toggle face tracking, so
 * onResume and onPause must keep running in pairs.
 */
package tv.miroro.athena.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.DelayedHandler;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.core.ExpressionBean;
import com.jalvebex.unity3d.core.FaceTracker;
import com.jalvebex.unity3d.unity.Interface.IUnityDataProvider;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateRoleDataBack;
import com.jalvebex.unity3d.widget.CameraTextureView;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * Receives its own button clicks and the ring player's playback callbacks; the ring is looped from
 * onPlayComplete.
 */
public class VideoCallActivity extends IMBaseActivity implements View.OnClickListener, AudioPlayer.MediaPlayListener {
    private FrescoThumbnailView callingBackground;
    private FrescoThumbnailView talkToImage;
    private TextView talkToNickname;
    private TextView callingTips;
    private LinearLayout cancelLayout;
    private LinearLayout agreeLayout;
    private ImageView muteButton;
    private LinearLayout talkingCancelLayout;
    private ImageView handsFreeButton;
    private RelativeLayout avatarContainer;
    private ConstraintLayout callingContainer;
    private LinearLayout talkingBottom;
    private FrescoThumbnailView talkingToAvatar;
    private FrescoThumbnailView mineAvatar;
    private TextView callTime;
    private RelativeLayout unityContainer;
    private CameraTextureView cameraPreview;
    /**
     * Built in initEvents from the event timestamp; onClick sends cancel and accept requests
     * through it.
     */
    private VideoCallPresenter callHelper;
    private IMEvent imEvent;
    private boolean isSender;
    /**
     * Taken from imEvent.extra. Type 1 keeps the Unity view and hides the avatar container, type 0
     * hides Unity and shows static avatars; event 21 forces 0 when its count is 0.
     */
    private int videoCallType;
    private boolean muted;
    /**
     * Starts true, so the first join applies hands-free and the button shows the matching icon.
     */
    private boolean handsFree = true;
    private OnlineGroupVoice voiceService;
    private AudioPlayer ringPlayer;
    /**
     * Wall-clock time when the call connected; the timer measures elapsed seconds from it.
     */
    private long startTime;
    /**
     * Gates the once-per-second timer loop; clearing it lets the next tick stop rescheduling
     * itself.
     */
    private boolean timerRunning;
    /**
     * Limits ClearGenerateRoleCache to the first onResume after creation; onDestroy resets it.
     */
    private boolean roleCacheCleared = false;
    /**
     * Set once the peer role preload reports success; startTalkToFaceTrack waits for it.
     */
    private boolean rolePreloaded;
    /**
     * Set when live face tracking on the peer role starts, so it starts only once.
     */
    private boolean faceTrackEnabled;
    /**
     * Tracker type taken from the peer's data when peer tracking starts; onDestroy passes it back
     * to turn tracking off.
     */
    private FaceTrackerType faceTrackerType;
    /**
     * Session user's uid; compared with the userID passed to the data provider to tell local
     * requests from peer ones.
     */
    private String selfUid = "";
    /**
     * True when the session user's gender string equals "0". It is passed to GenerateRole for the
     * local role.
     */
    private boolean useCallerPose;


    /**
     * Launches the call screen with the event and the caller/callee flag as extras. Returns
     * without launching while ChatSessionManager reports ready, which initEvents sets and
     * onDestroy clears, so only one call screen runs at a time.
     */
    public static void start(Context context, IMEvent imEvent, boolean isSender) {
        LogUtils.error("VideoCallActivity", "startActivity");
        if (ChatSessionManager.getInstance().isReady()) {
            LogUtils.error("VideoCallActivity", "videoCall is already calling !!!");
            return;
        }
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("imevent", imEvent);
        intent.putExtra("sender", isSender);
        context.startActivity(intent);
        // The analytics event is logged only when the activity is actually launched, not when the
        // guard returns early.
        Analytics.getInstance().getTracker().onEvent("IM_SEND_MESSAGE", "FB_MSG_TYPE", "4");

    }

    /**
     * Sets the status bar to non-light mode and translucent as a side effect, and reports a height
     * of 0.
     */
    @Override
    protected int getStatusBarHeight() {
        StatusBarUtil.setLightMode(this, false);
        StatusBarUtil.setTranslucent(this);
        return 0;
    }

    @Override
    public void initData() {
        // selfUid and useCallerPose are filled only when the uid passes the
        // AppUtils.isNullOrNullString check; otherwise selfUid keeps its initial value.
        if (!AppUtils.isNullOrNullString(ChatSessionManager.getUserInfo().uid)) {
            selfUid = ChatSessionManager.getUserInfo().uid;
            useCallerPose = ChatSessionManager.getUserInfo().gender.equals("0");
        }
        // Lets the call screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_video_call);
        Bundle bundle = getIntent().getExtras();
        // Without extras it returns before the views are bound and before initUnityPlayer sets the
        // Unity data provider.
        if (bundle == null) {
            return;
        }
        callingBackground = findViewById(R.id.iv_calling_bg);
        talkToImage = findViewById(R.id.iv_talkto_image);
        talkToNickname = findViewById(R.id.tv_talkto_nickname);
        callingTips = findViewById(R.id.tv_calling_tips);
        cancelLayout = findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);
        agreeLayout = findViewById(R.id.ll_agree);
        agreeLayout.setOnClickListener(this);
        muteButton = findViewById(R.id.iv_mute);
        muteButton.setOnClickListener(this);
        talkingCancelLayout = findViewById(R.id.ll_talking_cancel);
        talkingCancelLayout.setOnClickListener(this);
        handsFreeButton = findViewById(R.id.iv_handsfree);
        handsFreeButton.setOnClickListener(this);
        callingContainer = findViewById(R.id.cl_calling_container);
        talkingBottom = findViewById(R.id.ll_talking_bottom);
        avatarContainer = findViewById(R.id.rl_avatar_container);
        talkingToAvatar = findViewById(R.id.iv_talkingto_avatar);
        mineAvatar = findViewById(R.id.iv_mine_avatar);
        callTime = findViewById(R.id.tv_call_time);
        imEvent = (IMEvent) bundle.get("imevent");
        isSender = bundle.getBoolean("sender");
        // The call type and the peer's avatar and nickname all come from the IMEvent passed to
        // start.
        videoCallType = imEvent.extra;
        callingBackground.setBlur(true);
        callingBackground.loadImage(imEvent.avatarUrl, R.drawable.default_avatar);
        talkToImage.loadImage(imEvent.avatarUrl, R.drawable.default_avatar);
        talkToNickname.setText(imEvent.extraText);
        // The caller cannot accept its own call, so the agree button is hidden and only cancel
        // remains.
        if (isSender) {
            callingTips.setText(R.string.im_waiting_for_agree_video_call);
            agreeLayout.setVisibility(View.GONE);
        } else {
            callingTips.setText(R.string.im_waiting_for_your_agree_video_call);
        }
        // Must run after setContentView, since it looks up the camera preview and Unity container
        // views.
        initUnityPlayer();
    }


    /**
     * Runs after initData. It marks the session busy, starts the ringtone, creates the presenter,
     * and begins loading the peer's role.
     */
    @Override
    public void initEvents() {
        EventBus.register(this);
        // Paired with setReady(false) in onDestroy; start refuses to launch while this is set.
        ChatSessionManager.getInstance().setReady(true);
        ringPlayer = Router.getInstance().getComponent(AudioPlayer.class);
        if (ringPlayer != null) {
            ringPlayer.registerMediaPlayListener(this);
            try {
                // A failure to open the ring asset is only printed; the call continues without a
                // ringtone.
                ringPlayer.play(this.getAssets().openFd("im_call_ring.mp3"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Needs imEvent, which initData sets from the extras.
        callHelper = new VideoCallPresenter(imEvent.timestamp);

        // The peer's role is preloaded only after its adornment download succeeds; on failure the
        // code is only logged and rolePreloaded stays false.
        ChatManager.getCallback().downloadUserAdorn(AppUtils.parseLong(imEvent.ownerId), new ApiActionCallback() {
            @Override
            public void onSuccess() {
                UnityBridge.Ins().PreloadRole(imEvent.ownerId, BSGeneratorMode.XiangxinFacedrive, s -> onPreloadRole(s));
            }

            // Parses the Unity JSON reply. Only on success is the peer role marked preloaded,
            // turned to the half camera pose and put into face-track mode, which lets
            // startTalkToFaceTrack proceed later.
            private void onPreloadRole(String s) {
                LogUtils.debug("VideoCallActivity", "Unity PreloadRole " + s);
                GenerateRoleDataBack result = JsonUtils.fromJson(s, GenerateRoleDataBack.class);
                if (result.success) {
                    rolePreloaded = true;
                    UnityBridge.Ins().ToogleCamPose(imEvent.ownerId, RoleCameraLookDirection.Half);
                    UnityBridge.Ins().DoAction(imEvent.ownerId, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);

                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                LogUtils.debug("VideoCallActivity", "code=" + i + ",msg=" + s);
            }

            @Override
            public void onStart() {

            }

        });

    }


    /**
     * Both cancel buttons end the call through the presenter and close the screen. Mute and
     * hands-free flip their flags, swap icons and forward the new state to the voice service only
     * once it exists.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_cancel || v.getId() == R.id.ll_talking_cancel) {
            callHelper.cancelVideoCall();
            finish();
            DensityUtils.setFullScreen(this, false);
        } else if (v.getId() == R.id.ll_agree) {
            // Accepting only hides the calling panel locally; the timer and voice channel start
            // when the kind 21 event arrives.
            callHelper.requestVideoCall();
            callingContainer.setVisibility(View.INVISIBLE);
            talkingBottom.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_mute) {
            muted = !muted;
            if (muted) {
                muteButton.setImageResource(R.drawable.im_icon_cancel_mute_call);
            } else {
                muteButton.setImageResource(R.drawable.im_icon_mute_call);
            }
            if (voiceService != null) {
                voiceService.mute(muted);
            }
        } else if (v.getId() == R.id.iv_handsfree) {
            // Tapped before the channel exists, the flag still changes and is applied in
            // onJoinChannelSuccess.
            handsFree = !handsFree;
            if (handsFree) {
                handsFreeButton.setImageResource(R.drawable.im_icon_cancel_handsfree_call);
            } else {
                handsFreeButton.setImageResource(R.drawable.im_icon_handsfree_call);
            }
            if (voiceService != null) {
                voiceService.handsfree(handsFree);
            }
        }
    }

    /**
     * Switches from the calling panel to the talking panel and starts the timer. Type 1 hides the
     * avatar container so the Unity view shows; type 0 hides Unity and loads both users' avatars
     * instead; other values change neither.
     */
    private void updateCallUi(int videoCallType) {
        LogUtils.debug("VideoCallActivity", "updateUIWhileCallStart videoCallType=" + videoCallType);
        if (videoCallType == 1) {
            avatarContainer.setVisibility(View.INVISIBLE);
        } else if (videoCallType == 0) {
            hideUnityPlayer();
            talkingToAvatar.loadImage(imEvent.avatarUrl, R.drawable.default_avatar);
            mineAvatar.loadImage(ChatSessionManager.getUserInfo().avatar, R.drawable.default_avatar);
        }

        // Done for every type, including a callee who already accepted through onClick.
        callingContainer.setVisibility(View.INVISIBLE);
        talkingBottom.setVisibility(View.VISIBLE);
        timerRunning = true;
        startTime = System.currentTimeMillis();
        // Message 100 is handled at once, showing the initial duration; each tick then reposts
        // itself a second later.
        timerHandler.sendEmptyMessage(100);
    }

    /**
     * Handles call events posted on the bus: kind 21 connects the call, kind 22 ends it. Other
     * kinds are ignored.
     */
    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        // Events arriving after finish() are dropped so no channel is joined for a closing screen.
        if (isFinishing()) {
            return;
        }
        // Call connected: the ring stops and is released, the voice service joins the channel
        // named in the payload, and the talking UI starts.
        if (event.kind == 21) {
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.destroy();
            }
            BaseEvent.LabeledCount labeledCount = (BaseEvent.LabeledCount) event.payload;
            // A count of 0 turns the call into the avatar-only type, whatever type the IMEvent
            // carried.
            if (labeledCount.count == 0) {
                videoCallType = 0;
            }
            // Without a voice service component the method returns before the UI switches, leaving
            // the calling panel on screen.
            voiceService = Router.getInstance().getComponent(OnlineGroupVoice.class);
            if (voiceService == null) {
                return;
            }
            voiceService.init(getApplication());
            voiceService.registerRtcEventListener(new OnlineGroupVoice.RtcEventListener() {

                // The stored hands-free choice is applied only after joining succeeds.
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

                    voiceService.handsfree(handsFree);
                }

                public void onUserOffline(int uid, int reason) {

                }

                @Override
                public void onAudioVolumeIndication(LongSparseArray<Integer> speakers, int totalVolume) {

                }
            });
            OnlineGroupVoice.AudioConfig option = new OnlineGroupVoice.AudioConfig();
            option.clientRole = OnlineGroupVoice.ClientRole.Broadcaster;
            // The channel name comes from the event payload. selfUid is sent as the int uid, and
            // the client joins as broadcaster.
            voiceService.joinChannel(labeledCount.name, AppUtils.parseInt(selfUid), option);


            // Syncs the icon with handsFree because the user may have tapped it before the call
            // connected.
            if (handsFree) {
                handsFreeButton.setImageResource(R.drawable.im_icon_cancel_handsfree_call);
            } else {
                handsFreeButton.setImageResource(R.drawable.im_icon_handsfree_call);
            }
            updateCallUi(videoCallType);
        } else if (event.kind == 22) {
            timerRunning = false;
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.destroy();
            }
            if (voiceService != null) {
                voiceService.leaveChannel();
            }
            ToastUtils.show(this, (String) event.payload);
            finish();
        }
    }

    // Message 100 refreshes the call duration once per second while the call runs
    DelayedHandler timerHandler = new DelayedHandler(new Handler.Callback() {

        // Removes any pending 100 before reposting, so a second sendEmptyMessage(100) cannot start
        // a parallel loop. Example: startTime 10,000 ms and now 75,500 ms gives (75,500 − 10,000)
        // / 1000 = 65 seconds passed to AppUtils.formatDuration.
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 100) {
                timerHandler.removeMessages(100);
                if (timerRunning) {
                    int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    callTime.setText(AppUtils.formatDuration(duration));
                    timerHandler.sendEmptyMessageDelayed(100, 1000L);
                }
            }
            // Returning false leaves the message to the handler's default handling as well.
            return false;
        }
    });

    /**
     * Releases everything the call acquired: the timer loop, the busy flag, the ring player, peer
     * face tracking and role, bus registration, and the voice service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        roleCacheCleared = false;
        timerRunning = false;
        timerHandler.removeMessages(100);
        // Releases the guard checked in start so the next call can start.
        ChatSessionManager.getInstance().setReady(false);
        // The player is stopped and destroyed only when still playing; the listener is
        // unregistered either way.
        if (ringPlayer != null) {
            if (ringPlayer.getIsPlaying()) {
                ringPlayer.stop();
                ringPlayer.destroy();
            }
            ringPlayer.unregisterMediaPlayListener(this);
            ringPlayer = null;
        }

        // Turns off live tracking on the peer role with the tracker type recorded by
        // startTalkToFaceTrack, then resets faceTrackEnabled.
        UnityBridge.Ins().ToogleFaceTrackOfLive(imEvent.ownerId, faceTrackerType, false, ret -> logResult(ret));
        faceTrackEnabled = false;
        UnityBridge.Ins().DestoryRole(imEvent.ownerId);
        EventBus.unregister(this);
        if (voiceService != null) {
            voiceService.leaveChannel();
            voiceService.destroy();
            voiceService = null;
        }
    }

    private static void logResult(String ret) {
        LogUtils.debug("VideoCallActivity", ret);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a call is shown
    }

    // start UnityCode


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwards window focus changes to the shared Unity player.
        super.onWindowFocusChanged(hasFocus);
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        player.windowFocusChanged(hasFocus);
        LogUtils.debug("VideoCallActivity", "UnityPlayer windowFocusChanged" + hasFocus);
    }


    /**
     * Starts the shared Unity player whenever the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug("VideoCallActivity", "UnityPlayer start");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the scene-ready listener added in onResume.
        UnityBridge.Ins().RemoveOnSceneReadyListener(sceneReadyListener);
        LogUtils.debug("VideoCallActivity", "UnityPlayer stop");
    }

    /**
     * Keeps the screen on, shows the Unity view for video calls now or once the scene is ready,
     * resumes the player, and regenerates the local role.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While the scene is not ready, onSceneReady shows the player later; otherwise a type 1
        // call shows it right away.
        if (!UnityBridge.Ins().isSceneReady()) {
            UnityBridge.Ins().AddOnSceneReadyListener(sceneReadyListener);
        } else if (videoCallType == 1) {
            showUnityPlayer();
        }

        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        player.resume();
        // The role cache is cleared on the first resume only; later resumes reuse it until
        // onDestroy resets the flag.
        if (!roleCacheCleared) {
            UnityBridge.Ins().ClearGenerateRoleCache();
            roleCacheCleared = true;
        }
        // The local role (selfUid, driven by the camera) is reset and regenerated on every
        // resume. Face tracking starts only after generation reports back.
        UnityBridge.Ins().ToogleCamPose(selfUid, RoleCameraLookDirection.Half);
        UnityBridge.Ins().ResetRoleState(selfUid, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().GenerateRole(selfUid, BSGeneratorMode.XiangxinFacedrive, useCallerPose, ret -> {
            LogUtils.debug("VideoCallActivity", "GenerateRole" + ret);
            UnityBridge.Ins().DoAction(selfUid, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
            UnityBridge.Ins().ToogleFaceTrack(selfUid, FaceTrackerType.XiangxinOfAndroid, true, result -> logFaceTrackToggle(result));
        });
        LogUtils.debug("VideoCallActivity", "UnityPlayer resume");
    }

    private static void logFaceTrackToggle(String ret) {
        LogUtils.debug("VideoCallActivity", "ToogleFaceTrack" + ret);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Undoes onResume: screen-on is cleared, local face tracking is switched off, and the
        // Unity view is detached while the camera preview stops.
        UnityBridge.Ins().ToogleFaceTrack(selfUid, FaceTrackerType.XiangxinOfAndroid, false, ret -> logPauseFaceTrack(ret));
        hideUnityPlayer();
        LogUtils.debug("VideoCallActivity", "UnityPlayer pause");
    }

    private static void logPauseFaceTrack(String ret) {
        LogUtils.debug("VideoCallActivity", ret);
    }

    /**
     * Kept in a field so the same listener instance can be removed in onStop.
     */
    private OnSceneReadyListener sceneReadyListener = () -> onSceneReady();

    /**
     * Only type 1 calls show the Unity view; for type 0 the ready scene stays hidden.
     */
    private void onSceneReady() {
        if (videoCallType == 1) {
            showUnityPlayer();
        }
    }

    private IUnityDataProvider unityDataProvider;

    /**
     * Installs the data provider Unity reads role data from, then binds the camera preview and the
     * container that hosts the Unity view.
     */
    private void initUnityPlayer() {
        LogUtils.debug("VideoCallActivity", "Unity initUnityPlayer ");

        unityDataProvider = new IUnityDataProvider() {
            // Last parsed peer data, shared by all provider methods. Only GetFaceCount and
            // startTalkToFaceTrack refresh it; the Get* data methods read whatever they left.
            ExpressionBean expressionBean;

            @Override
            public void HidePreview(boolean b) {

            }

            @Override
            public void TakePhotoForBundle(int width) {


            }

            // For selfUid, pushes the local data to the peer, tries to start peer tracking, and
            // returns the local tracking state. For any other uid it parses the latest peer string
            // and returns its face count only when the sender and source match; every other case
            // returns 0.
            @Override
            public int GetFaceCount(FaceTrackerType trackerID, String userID) {
                LogUtils.debug("VideoCallActivity", "GetFaceCount trackerType=" + trackerID + ",uid=" + userID);
                if (selfUid.equals(userID)) {
                    if (cameraPreview == null) {
                        return 0;
                    }
                    pushExpressionData();
                    startTalkToFaceTrack();
                    return cameraPreview.getPreviewProcessor().getTrackingState();
                } else {
                    if (voiceService == null) {
                        return 0;
                    }
                    String ret = voiceService.getExpressionBeanString();
                    if (AppUtils.isNullOrNullString(ret)) {
                        return 0;
                    }
                    // A parse failure leaves expressionBean null, so the later data methods return
                    // zero arrays.
                    expressionBean = JsonUtils.fromJsonSafe(ret, ExpressionBean.class);
                    if (expressionBean == null) {
                        return 0;
                    }
                    // Example: with userID "42" and trackerID of ordinal 2, the face count is
                    // returned only for data whose fromUid is 42 and source is 2.
                    if (expressionBean.getFromUid() == AppUtils.parseLong(userID) && expressionBean.getSource() == trackerID.ordinal()) {
                        LogUtils.debug("VideoCallActivity", "Face count=" + expressionBean.getFace());
                        return expressionBean.getFace();
                    }
                    return 0;
                }
            }

            // Runs on each local face-count request but acts once: after the peer role is
            // preloaded, the first data from the peer with a source within FaceTrackerType's range
            // starts live tracking on the peer role with that tracker type.
            private void startTalkToFaceTrack() {
                LogUtils.debug("VideoCallActivity", "startTalktoFaceTrack mbTalktoRolePreLoaded=" + rolePreloaded + ",mbTalktoRoleFaceTrackEnabled=" + faceTrackEnabled);
                if (rolePreloaded && !faceTrackEnabled) {
                    if (voiceService != null) {
                        String ret = voiceService.getExpressionBeanString();
                        if (!AppUtils.isNullOrNullString(ret)) {
                            expressionBean = JsonUtils.fromJsonSafe(ret, ExpressionBean.class);
                            if (expressionBean != null) {
                                LogUtils.debug("VideoCallActivity", "startTalktoFaceTrack Face count=" + expressionBean.getFace() + ",fromuid=" + expressionBean.getFromUid());
                            }
                            // The range check keeps FaceTrackerType.values() from being indexed
                            // with a source outside the enum.
                            if (expressionBean != null && expressionBean.getFromUid() == AppUtils.parseLong(imEvent.ownerId)
                                    && expressionBean.getSource() >= 0 && expressionBean.getSource() < FaceTrackerType.values().length) {
                                LogUtils.debug("VideoCallActivity", "startTalktoFaceTrack Face count=" + expressionBean.getFace() + ",source=" + expressionBean.getSource());
                                UnityBridge.Ins().ToogleFaceTrackOfLive(imEvent.ownerId, FaceTrackerType.values()[expressionBean.getSource()], true, result -> logTrack(result));
                                faceTrackerType = FaceTrackerType.values()[expressionBean.getSource()];
                                faceTrackEnabled = true;
                            }
                        }
                    }
                }
            }

            private void logTrack(String result) {
                LogUtils.debug("VideoCallActivity", result);
            }

            // For selfUid, returns the camera's expression values, or a one-element array when no
            // preview is bound. For the peer, returns 56 values decoded from the last data, or 56
            // zeros when its sender or source does not match.
            @Override
            public float[] GetExpressionData(FaceTrackerType trackerID, String userID) {
                if (selfUid.equals(userID)) {
                    if (cameraPreview == null) {
                        return new float[]{0};
                    } else {
                        return cameraPreview.getPreviewProcessor().getExpression();
                    }
                }
                if (expressionBean == null || expressionBean.getFromUid() != AppUtils.parseLong(userID) || expressionBean.getSource() != trackerID.ordinal()) {
                    return new float[56];
                }

                // Each byte is divided by 128, so bytes −128 to 127 map to −1.0 to about 0.992.
                // Example: 64 decodes to 0.5. Missing or short arrays leave the remaining slots at
                // 0.
                byte[] bs = expressionBean.getFace_e();
                float[] fs = new float[56];
                int count = bs == null ? 0 : Math.min(bs.length, 56);
                for (int i = 0; i < count; i++) {
                    fs[i] = (float) (bs[i] * 1.0d / 128);
                }
                return fs;
            }

            // Same scheme as GetExpressionData with 4 head rotation values; local values are
            // returned only while FaceTracker.lastTracking is 1, otherwise four zeros.
            @Override
            public float[] GetHeadRotationData(FaceTrackerType trackerID, String userID) {
                if (selfUid.equals(userID)) {
                    if (cameraPreview == null) {
                        return new float[]{0};
                    } else {
                        if (FaceTracker.lastTracking == 1) {
                            return cameraPreview.getPreviewProcessor().getRotation();
                        } else {
                            return new float[]{0, 0, 0, 0};
                        }
                    }
                }
                // Decoded from the peer's head bytes, e.g. −32 gives −0.25.
                if (expressionBean == null || expressionBean.getFromUid() != AppUtils.parseLong(userID) || expressionBean.getSource() != trackerID.ordinal()) {
                    return new float[4];
                }

                byte[] bs = expressionBean.getHead();
                float[] fs = new float[4];
                int count = bs == null ? 0 : Math.min(bs.length, 4);
                for (int i = 0; i < count; i++) {
                    fs[i] = (float) (bs[i] * 1.0d / 128);
                }

                return fs;
            }

            // Same scheme with 3 head translation values, taken from the peer's head_t bytes.
            @Override
            public float[] GetHeadTranslation(FaceTrackerType trackerID, String userID) {
                if (selfUid.equals(userID)) {
                    if (cameraPreview == null) {
                        return new float[]{0};
                    } else {
                        if (FaceTracker.lastTracking == 1) {
                            return cameraPreview.getPreviewProcessor().getTranslation();
                        } else {
                            return new float[]{0, 0, 0};
                        }
                    }
                }
                if (expressionBean == null || expressionBean.getFromUid() != AppUtils.parseLong(userID) || expressionBean.getSource() != trackerID.ordinal()) {
                    return new float[3];
                }

                byte[] bs = expressionBean.getHead_t();
                float[] fs = new float[3];
                int count = bs == null ? 0 : Math.min(bs.length, 3);
                for (int i = 0; i < count; i++) {
                    fs[i] = (float) (bs[i] * 1.0d / 128);
                }

                return fs;
            }

            // Same scheme with 2 eye values, taken from the peer's eyes bytes or the local pupil
            // position.
            @Override
            public float[] GetEyesRotation(FaceTrackerType trackerID, String userID) {
                if (selfUid.equals(userID)) {
                    if (cameraPreview == null) {
                        return new float[]{0};
                    } else {
                        if (FaceTracker.lastTracking == 1) {
                            return cameraPreview.getPreviewProcessor().getPupilPos();
                        } else {
                            return new float[]{0, 0};
                        }
                    }
                }
                if (expressionBean == null || expressionBean.getFromUid() != AppUtils.parseLong(userID) || expressionBean.getSource() != trackerID.ordinal()) {
                    return new float[2];
                }

                byte[] bs = expressionBean.getEyes();
                float[] fs = new float[2];
                int count = bs == null ? 0 : Math.min(bs.length, 2);
                for (int i = 0; i < count; i++) {
                    fs[i] = (float) (bs[i] * 1.0d / 128);
                }
                return fs;
            }
        };
        // The provider must be set before the Unity scene asks for role data.
        UnityBridge.Ins().setUnityDataProvider(unityDataProvider);
        cameraPreview = findViewById(R.id.ctv_camera_preview);
        cameraPreview.setPreviewOptions(true, false);
        unityContainer = findViewById(R.id.rl_unity_container);

    }



    /**
     * Starts the camera preview and attaches the shared Unity view to this screen's container,
     * then turns on local face tracking.
     */
    protected void showUnityPlayer() {
        LogUtils.debug("VideoCallActivity", "Unity showUnityPlayer ");
        cameraPreview.startPreview(null);

        UnityBridge.Ins().ToogleCamPose(selfUid, RoleCameraLookDirection.Half);
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        // A view can have only one parent, so the Unity view is removed from its current parent
        // first. removeAllViews clears every child of that parent, not only the Unity view.
        ViewParent playerParent = player.getView().getParent();
        if (playerParent != null) {
            ((ViewGroup) playerParent).removeAllViews();
        }
        unityContainer.addView(player.getView());
        player.requestFocus();
        UnityBridge.Ins().ToogleFaceTrack(selfUid, FaceTrackerType.XiangxinOfAndroid, true, result -> logFaceTrackShow(result));
    }

    private static void logFaceTrackShow(String result) {
        LogUtils.debug("VideoCallActivity", "ToogleFaceTrack" + result);

    }

    /**
     * Stops the camera preview, detaches the Unity view from its parent and turns off local face
     * tracking. Called on pause and for avatar-only calls.
     */
    protected void hideUnityPlayer() {
        LogUtils.debug("VideoCallActivity", "Unity hideUnityPlayer ");

        cameraPreview.stopPreview();
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        ViewParent playerParent = player.getView().getParent();
        if (playerParent != null) {
            ((ViewGroup) playerParent).removeAllViews();
        }
        UnityBridge.Ins().ToogleFaceTrack(selfUid, FaceTrackerType.XiangxinOfAndroid, false, result -> logFaceTrackHide(result));
    }

    private static void logFaceTrackHide(String result) {
        LogUtils.debug("VideoCallActivity", "ToogleFaceTrack" + result);

    }


    // Packs the local face tracking values into bytes scaled by 128 and sends them to the peer
    private void pushExpressionData() {
        // Local to the method; it measures how long packing and sending take and does not touch
        // the call timer's startTime.
        long startTime = System.currentTimeMillis();
        LogUtils.debug("VideoCallActivity", "AgoraPacketProcessing.pushAudioExternalData");

        // The sender uid is selfUid and the source is the local tracker's ordinal, which the
        // receiver matches before using the data.
        ExpressionBean dataSet = new ExpressionBean();
        dataSet.setFromUid(AppUtils.parseLong(selfUid));
        dataSet.setSource(FaceTrackerType.XiangxinOfAndroid.ordinal());
        dataSet.setFace(cameraPreview.getPreviewProcessor().getTrackingState()); //FaceCount
        // The processor must supply at least 56 expression values; a shorter array throws at the
        // loop. Negative values are raised to 0 before scaling.
        float[] fs = cameraPreview.getPreviewProcessor().getExpression();
        byte[] bs = new byte[56];
        for (int i = 0; i < 56; i++) {
            if (fs[i] < 0) {
                fs[i] = 0;
            }
            // The cast truncates toward zero. For example, 0.3 × 128 = 38.4 is sent as 38 and read
            // back as about 0.297. Values of 1.0 or more are capped at 127.
            bs[i] = (byte) Math.min(fs[i] * 128, 127f);
        }
        dataSet.setFace_e(bs);

        // Rotation, translation and pupil values are scaled by 128 and cast without the 127 cap
        // used above. Example: −0.5 is sent as −64 and read back as −0.5. They need at least 4, 3
        // and 2 entries.
        fs = cameraPreview.getPreviewProcessor().getRotation();
        bs = new byte[4];
        for (int i = 0; i < 4; i++) {
            bs[i] = (byte) (fs[i] * 128);
        }
        dataSet.setHead(bs);
        fs = cameraPreview.getPreviewProcessor().getTranslation();
        bs = new byte[3];
        for (int i = 0; i < 3; i++) {
            bs[i] = (byte) (fs[i] * 128);
        }
        dataSet.setHead_t(bs);
        fs = cameraPreview.getPreviewProcessor().getPupilPos();
        bs = new byte[2];
        for (int i = 0; i < 2; i++) {
            bs[i] = (byte) (fs[i] * 128);
        }
        dataSet.setEyes(bs);

        // The bean is sent as a JSON string; the receiving side reads it back through
        // getExpressionBeanString in GetFaceCount.
        String recordStr = JsonUtils.toJson2(dataSet);

        LogUtils.debug("VideoCallActivity", "experssionBean len= " + recordStr.length() + "exp=" + recordStr);
        ChatManager.getCallback().sendExperssionByAgora(recordStr);
        long costTime = System.currentTimeMillis() - startTime;
        LogUtils.debug("VideoCallActivity", "AgoraPacketProcessing.pushAudioExternalData cost=" + costTime);
    }


    // end UnityCode
    @Override
    public void onPlayComplete() {
        // Seeking back to 0 when playback completes loops the ringtone until the call connects or
        // ends.
        if (ringPlayer != null) {
            ringPlayer.playSeekToProgress(0);
        }
    }

    /**
     * Playback progress is not used.
     */
    public void onProgressUpdate(long position) {

    }

    /**
     * Playback start needs no action.
     */
    public void onPlayStart() {

    }
}

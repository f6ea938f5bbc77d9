/*
 * Hold-to-record view that records a short video of a role whose face follows camera face
 * tracking. Every touch on the talk button goes through onPressToSpeakTouch. A press makes this
 * view visible, which starts the camera preview and moves the player view into this layout, while
 * a queued handler message waits for face tracking to be ready before recording starts. Release, a
 * slide off the button or the 30-second timer ends the recording through stopRecord or
 * cancelRecord, and both hide the view, which tears tracking down. While shown, the view is also
 * the data provider the renderer polls for face count, expression and head pose.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.DelayedHandler;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.IUnityDataProvider;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.widget.CameraTextureView;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.UnityRecorder;

/**
 * 按住说话控制
 */

public class VoiceRecorderView extends RelativeLayout implements IUnityDataProvider {
    private UnityPlayer unityPlayer;
    private RelativeLayout unityContainer;
    private UnityRecorder videoRecorder;
    private Context context;
    /**
     * Only message 100 is used. It is a start request that re-posts itself every 500 ms until
     * faceTrackReady is true, then calls startRecord.
     */
    DelayedHandler messageHandler;
    private TextView tipsView;
    private TextView timeView;
    private ImageView cancelView;
    private RelativeLayout progressContainer;
    private CircleWaitStrokeProgress progressView;
    private CountDownTimer countDownTimer;
    /**
     * Set when the 30-second timer has already stopped the recording, so the later release does
     * not stop it a second time.
     */
    private boolean maxDurationReached;
    private CameraTextureView cameraPreview;
    private String roleId;
    private boolean isMale;
    /**
     * Kept as a field so one listener object is what gets registered with the bridge.
     */
    private OnSceneReadyListener sceneReadyListener = this::onSceneReady;

    /**
     * Scene-ready path: generates the role once the scene loads, and onRoleGenerated then enters
     * face tracking.
     */
    private void onSceneReady() {
        UnityBridge.Ins().GenerateRole(roleId, BSGeneratorMode.XiangxinFacedrive, isMale, this::onRoleGenerated);
    }

    private RecordListener recordListener;

    public interface RecordCallback {
    }

    public interface RecordListener {
        void onRecordFinished(String videoPath, String thumbnailPath, int duration, int size);
    }

    /**
     * Time of the last accepted press. A new press within 2000 ms of it is ignored.
     */
    private long lastPressTime = 0L;
    /**
     * False while the current gesture was rejected (missing permission or a press too soon after
     * the last one), so its move and release events do nothing.
     */
    private boolean touchAllowed = true;
    /**
     * Gate for the handler's start message. It is set only after role generation finishes and
     * cleared when the view hides.
     */
    private boolean faceTrackReady = false;
    private PermissionChecker permissionChecker = new DoubleChecker();

    public VoiceRecorderView(Context context) {
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Without user info, roleId stays null and isMale stays false. A gender of "0" maps to
        // male.
        if (ChatSessionManager.getUserInfo() != null) {
            roleId = ChatSessionManager.getUserInfo().uid;
            isMale = ChatSessionManager.getUserInfo().gender.equals("0");
        }
        LayoutInflater.from(context).inflate(R.layout.im_chat_voice_record_view, this, true);
        tipsView = (TextView) findViewById(R.id.tv_top_tips);
        timeView = (TextView) findViewById(R.id.tv_record_time);
        cancelView = (ImageView) findViewById(R.id.iv_record_cancel);
        progressContainer = (RelativeLayout) findViewById(R.id.rl_progress_container);
        progressView = (CircleWaitStrokeProgress) findViewById(R.id.progress_record_time);
        // Must follow the inflate, since it looks up the preview and container views inside the
        // inflated layout.
        initUnityPlayer();
        messageHandler = new DelayedHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    // Clears any other queued start before either starting or re-posting, so at
                    // most one start request is pending.
                    messageHandler.removeMessages(100);
                    if (faceTrackReady) {
                        startRecord();
                    } else {
                        // face tracking not ready yet, retry later
                        messageHandler.sendEmptyMessageDelayed(100, 500);
                    }
                }
                return false;
            }
        });
        videoRecorder = new UnityRecorder();
    }

    private void initUnityPlayer() {
        LogUtils.debug("VoiceRecorderView", "initUnityPlayer");
        cameraPreview = findViewById(R.id.ctv_camera_preview);
        // The preview is configured only if camera permission is already granted.
        if (cameraPreview != null && context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            cameraPreview.setPreviewOptions(true, false);
        }
        unityContainer = findViewById(R.id.rl_unity_container);
        unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        // If the scene is already loaded, the role is generated now, and face tracking entered.
        // Otherwise the listener does both once the scene is ready.
        if (UnityBridge.Ins().isSceneReady()) {
            UnityBridge.Ins().GenerateRole(roleId, BSGeneratorMode.XiangxinFacedrive, isMale, this::onRoleGenerated);
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(sceneReadyListener);
        }
    }

    /**
     * Runs once the role exists. It enters face-track mode, sets a half camera pose, resets role
     * state and turns tracking on, and only then marks faceTrackReady so a queued start can go
     * ahead.
     */
    private void onRoleGenerated(String result) {
        LogUtils.debug("VoiceRecorderView", "GenerateRole" + result);
        UnityBridge.Ins().DoAction(roleId, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
        UnityBridge.Ins().ToogleCamPose(roleId, RoleCameraLookDirection.Half);
        UnityBridge.Ins().ResetRoleState(roleId, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().ToogleFaceTrack(roleId, FaceTrackerType.XiangxinOfAndroid, true, toggleResult -> LogUtils.debug("VoiceRecorderView", "ToogleFaceTrack" + toggleResult));
        faceTrackReady = true;
    }

    /**
     * Called when the view hides. Clearing faceTrackReady first makes any start message still
     * queued keep waiting instead of recording.
     */
    private void unInitUnityPlayer() {
        LogUtils.debug("VoiceRecorderView", "unInitUnityPlayer");
        faceTrackReady = false;
        UnityBridge.Ins().ToogleFaceTrack(roleId, FaceTrackerType.XiangxinOfAndroid, false, result -> LogUtils.debug("VoiceRecorderView", result));
        if (cameraPreview != null) {
            cameraPreview.stopPreview();
        }
    }

    /**
     * Called each time the view becomes visible. The role is generated here only if the scene is
     * already loaded; otherwise faceTrackReady relies on the scene-ready listener registered at
     * construction.
     */
    private void showUnityPlayer() {
        LogUtils.debug("VoiceRecorderView", "showUnityPlayer");
        cameraPreview.startPreview(null);
        UnityBridge.Ins().setUnityDataProvider(this);
        if (UnityBridge.Ins().isSceneReady()) {
            UnityBridge.Ins().GenerateRole(roleId, BSGeneratorMode.XiangxinFacedrive, isMale, result -> {
                LogUtils.debug("VoiceRecorderView", "showUnityPlayer GenerateRole" + result);
                UnityBridge.Ins().DoAction(roleId, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
                UnityBridge.Ins().ToogleCamPose(roleId, RoleCameraLookDirection.Half);
                UnityBridge.Ins().ResetRoleState(roleId, BSGeneratorMode.XiangxinFacedrive, true, null);
                UnityBridge.Ins().ToogleFaceTrack(roleId, FaceTrackerType.XiangxinOfAndroid, true, toggleResult -> LogUtils.debug("VoiceRecorderView", "ToogleFaceTrack" + toggleResult));
                faceTrackReady = true;
            });
        }

        // An Android view can have only one parent, so the player view is detached from its
        // current host before being added here; addView would throw otherwise.
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        unityContainer.addView(unityPlayer.getView());
        unityPlayer.requestFocus();
        unityPlayer.start();
        unityPlayer.resume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        player.windowFocusChanged(hasFocus);
        LogUtils.debug("VoiceRecorderView", "UnityPlayer windowFocusChanged" + hasFocus);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.debug("VoiceRecorderView", "onVisibilityChanged visibility=" + visibility + "view=" + changedView);
        // Only this view's own visibility matters. Changes reported for ancestors are ignored.
        if (changedView == this) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // INVISIBLE and GONE both stop tracking and the preview. Any other value shows the
                // player.
                unInitUnityPlayer();
            } else {
                showUnityPlayer();
            }
        }
    }

    @Override
    public int GetFaceCount(FaceTrackerType trackerType, String args) {
        // Reports the preview processor's tracking state as the face count, or 0 when there is no
        // preview.
        return cameraPreview == null ? 0 : cameraPreview.getPreviewProcessor().getTrackingState();
    }

    @Override
    public float[] GetExpressionData(FaceTrackerType trackerType, String args) {
        return cameraPreview == null ? new float[]{0.0F} : cameraPreview.getPreviewProcessor().getExpression();
    }

    @Override
    public float[] GetHeadRotationData(FaceTrackerType trackerType, String args) {
        if (cameraPreview == null) {
            return new float[]{0.0F};
        }
        // Live rotation is returned only when lastTracking equals 1, otherwise four zeros. With no
        // preview the array is a single zero instead.
        return com.jalvebex.unity3d.core.FaceTracker.lastTracking == 1 ? cameraPreview.getPreviewProcessor().getRotation() : new float[]{0.0F, 0.0F, 0.0F, 0.0F};
    }

    @Override
    public float[] GetHeadTranslation(FaceTrackerType trackerType, String args) {
        if (cameraPreview == null) {
            return new float[]{0.0F};
        }
        // Same rule as rotation, but the fallback has three zeros.
        return com.jalvebex.unity3d.core.FaceTracker.lastTracking == 1 ? cameraPreview.getPreviewProcessor().getTranslation() : new float[]{0.0F, 0.0F, 0.0F};
    }

    @Override
    public float[] GetEyesRotation(FaceTrackerType trackerType, String args) {
        if (cameraPreview == null) {
            return new float[]{0.0F};
        }
        // Same rule again: pupil positions fall back to four zeros.
        return com.jalvebex.unity3d.core.FaceTracker.lastTracking == 1 ? cameraPreview.getPreviewProcessor().getPupilPos() : new float[]{0.0F, 0.0F, 0.0F, 0.0F};
    }

    @Override
    public void TakePhotoForBundle(int takePhoto) {

    }

    @Override
    public void HidePreview(boolean hide) {

    }

    /**
     * Reached from the handler once faceTrackReady is true. It shows the recording tips, starts
     * the recorder with the listener saved from the latest touch, then starts the 30-second timer.
     */
    private void startRecord() {
        LogUtils.debug("VoiceRecorderView", "startRecord");
        try {
            showRecordingHint();
            // Recreated here because onDetachedFromWindow drops the recorder.
            if (videoRecorder == null) {
                videoRecorder = new UnityRecorder();
            }
            videoRecorder.startRecord(context, recordListener);
            startCountDown();
        } catch (Exception e) {
            e.printStackTrace();
            videoRecorder.cancelRecord();
            ToastUtils.showRes(context, R.string.im_record_view_failed);
            setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Discards the recording. Removing the pending start first keeps a start request from firing
     * after the cancel, and hiding the view ends tracking and preview.
     */
    private void cancelRecord() {
        LogUtils.debug("VoiceRecorderView", "cancelRecord");
        messageHandler.removeMessages(100);
        setVisibility(View.GONE);
        videoRecorder.cancelRecord();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Resets the display so the next recording shows zero from the start.
        timeView.setText("00:00");
        progressView.setProgress(0);
    }

    private void stopRecord() {
        LogUtils.debug("VoiceRecorderView", "stopRecord");
        messageHandler.removeMessages(100);
        setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The result is read as seconds recorded, and -1 and -2 each show their own error toast.
        // Example: a 2-second recording returns 2, which is under 3, so the too-short toast is
        // shown with 3 as the minimum.
        int secs = videoRecorder.stopRecord(true);
        if (secs == -1) {
            ToastUtils.showRes(context, R.string.im_record_view_file_error);
        } else if (secs == -2) {
            ToastUtils.showRes(context, R.string.im_record_view_failed);
        } else if (secs >= 0 && secs < 3) {
            ToastUtils.show(context, context.getString(R.string.im_record_view_length_error, 3));
        }
        timeView.setText("00:00");
        progressView.setProgress(0);
    }

    /**
     * 录音时显示
     */
    public void showRecordingHint() {
        tipsView.setText(R.string.im_record_view_top_tips);
        cancelView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
    }

    /**
     * 想要取消时显示
     */
    public void showCancelHint() {
        tipsView.setText(R.string.im_record_view_release_to_cancel);
        cancelView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
    }

    /**
     * Returns true for every event, so the button consumes the whole gesture. For a disabled
     * button it returns before the listener is stored.
     */
    public boolean onPressToSpeakTouch(View talkBtn, MotionEvent event, RecordListener listener) {
        if (!talkBtn.isEnabled()) {
            return true;
        }
        recordListener = listener;
        TextView talkBtnTv = (TextView) talkBtn;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug("VoiceRecorderView", "onPressToSpeakBtnTouch ACTION_DOWN");
                // Audio permission is checked before storage. Missing either one rejects the whole
                // gesture with a toast.
                if ((!permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO))) {
                    touchAllowed = false;
                    ToastUtils.showRes(context, R.string.im_permission_audio_denied);
                } else if (!permissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    touchAllowed = false;
                    ToastUtils.showRes(context, R.string.im_permission_external_storage_denied);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Example: a press 1500 ms after the last accepted one is rejected and
                    // lastPressTime is not updated, so the next press is measured from the older
                    // one.
                    if (currentTime - lastPressTime > 2000) {
                        lastPressTime = currentTime;
                        touchAllowed = true;
                        talkBtn.setPressed(true);
                        LogUtils.debug("VoiceRecorderView", "onPressToSpeakBtnTouch startRecord");
                        // Making the view visible runs showUnityPlayer through
                        // onVisibilityChanged. The start message then waits at least 500 ms and
                        // repeats until tracking is ready.
                        setVisibility(View.VISIBLE);
                        messageHandler.sendEmptyMessageDelayed(100, 500);
                        // Reset for this gesture so its release can stop the recording.
                        maxDurationReached = false;
                        talkBtnTv.setText(R.string.im_chat_voice_release_stop);
                    } else {
                        touchAllowed = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchAllowed) {
                    return true;
                }
                // getY is relative to the button, so a negative value means the finger is above
                // its top. The screen-coordinate check catches the other sides.
                if (event.getY() < 0 || !isTouchInside(event, talkBtn)) {
                    //超出按钮
                    showCancelHint();
                } else {
                    showRecordingHint();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchAllowed) {
                    // A release outside the button cancels. Inside, it stops and keeps the
                    // recording unless the timer already did.
                    if (event.getY() < 0 || !isTouchInside(event, talkBtn)) {
                        //超出按钮
                        cancelRecord();
                    } else if (!maxDurationReached) {
                        //超过录音限制长度主动放弃后已经停止录音了
                        stopRecord();
                    }
                }
                talkBtn.setPressed(false);
                talkBtnTv.setText(R.string.im_chat_voice_press_say);
                break;
            // Any other action, such as ACTION_CANCEL, is handled the same way as a release.
            default:      //事件终止处理
                if (touchAllowed) {
                    if (event.getY() < 0 || !isTouchInside(event, talkBtn)) {
                        //超出按钮
                        cancelRecord();
                    } else if (!maxDurationReached) {
                        //超过录音限制长度主动放弃后已经停止录音了
                        stopRecord();
                    }
                }
                talkBtn.setPressed(false);
                talkBtnTv.setText(R.string.im_chat_voice_press_say);
                break;
        }
        return true;
    }

    /**
     * Compares the raw screen position of the touch with the view's on-screen bounds from its
     * measured size. Edges count as inside, and a null view is never inside.
     */
    private boolean isTouchInside(MotionEvent ev, View view) {
        if (view == null) {
            return false;
        }
        float x = ev.getRawX();
        float y = ev.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];
        int bottom = location[1] + view.getMeasuredHeight();
        int left = location[0];
        int right = location[0] + view.getMeasuredWidth();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private void startCountDown() {
        // Only one timer exists at a time. Stop and cancel set it to null, so each recording gets
        // a fresh 30-second timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(30000L, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed whole seconds. Example: 27400 ms left gives (30000 - 27400) / 1000 =
                    // 2, shown as both time and progress.
                    int period = (int) ((30000L - millisUntilFinished) / 1000);
                    timeView.setText(AppUtils.formatDuration(period));
                    progressView.setProgress(period);
                }

                @Override
                public void onFinish() {
                    ToastUtils.show(context, context.getString(R.string.im_voice_record_max_hint, 30));
                    maxDurationReached = true;
                    // The flag is set before stopRecord so the release that follows skips its own
                    // stop.
                    stopRecord();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the recorder dropped by an earlier detach.
        if (videoRecorder == null) {
            videoRecorder = new UnityRecorder();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending start, the timer and any active recording, so nothing keeps running
        // for a detached view.
        messageHandler.removeMessages(100);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (videoRecorder != null) {
            videoRecorder.cancelRecord();
            videoRecorder = null;
        }
    }
}

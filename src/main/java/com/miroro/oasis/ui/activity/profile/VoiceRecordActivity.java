/*
 * Hosts a shared Unity avatar view for recording voice videos. It switches between a recording
 * screen and pickers for poses, group poses and actions, and feeds camera face-tracking data back
 * to the Unity side. The player view comes from the UnityBridge singleton: onResume moves it into
 * this screen's container and regenerates the role, and onPause takes it out again. Two option
 * fields carry the user's choice. Pickers write pendingOption, and refreshProps, onPropSaved and
 * showPropPurchased copy it into selectedOption before showVideoRecord applies it to the avatar.
 * Whether fragment_container or select_fragment_container is visible serves as screen state, which
 * onResume and onBackPressed read to decide what to restore or where to go back.
 */
package com.miroro.oasis.ui.activity.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropListResponse;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.AvatarPropContract;
import com.miroro.oasis.mvp.presenter.AvatarPropPresenter;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.fragment.profile.AvatarActionFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarPoseFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarPropCallback;
import com.miroro.oasis.ui.fragment.profile.AvatarVideoRecordFragment;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.core.FaceTracker;
import com.jalvebex.unity3d.unity.Interface.IUnityDataProvider;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.widget.CameraTextureView;
import com.unity3d.player.UnityPlayer;

/**
 * Serves as the presenter's view, as the AvatarPropCallback that pickers report choices through,
 * and as the IUnityDataProvider that Unity polls for face data through the Get methods at the end.
 */
public class VoiceRecordActivity extends BaseMvpActivity implements AvatarPropContract.View2, AvatarPropCallback,
        IUnityDataProvider {

    /**
     * Source of the face data returned to Unity; every use below checks it for null and falls back
     * to placeholder values, so the screen still runs without a preview.
     */
    CameraTextureView ctv_camera_preview;
    EditText etWidth;
    EditText etHeight;
    EditText etBitrate;
    /**
     * Looked up again in setupUnityView; the Unity player view is added to it, and
     * setPreviewBottomMargin shrinks it while a picker is open.
     */
    RelativeLayout unityContainer;
    /**
     * Shown only on screens taller than 16:9; initViews decides this once.
     */
    View viewBlackBottom;

    /**
     * Taken once from UnityBridge in setupUnityView and used for moving its view; the lifecycle
     * methods reach the player through UnityBridge.Ins() instead.
     */
    private UnityPlayer unityPlayer;
    private AvatarVideoRecordFragment videoRecordFragment;
    private AvatarActionFragment actionFragment;
    private AvatarPoseFragment poseFragment;
    /**
     * A second AvatarPoseFragment, opened for group-photo pockets (applyOption with refresh true),
     * while poseFragment serves plain photo pockets.
     */
    private AvatarPoseFragment altPoseFragment;
    /**
     * Second role passed to startTPT; while it is null or empty, the current user's id fills both
     * slots.
     */
    private String roleId;
    /**
     * The option currently applied to the avatar and used by showVideoRecord; throughout this
     * class an id below zero is treated as no selection.
     */
    private AvatarPropGriddingOption selectedOption = new AvatarPropGriddingOption();
    /**
     * A picker's uncommitted choice; it moves into selectedOption only on refreshProps,
     * onPropSaved or showPropPurchased, and onBackPressed checks it to decide whether to warn.
     */
    private AvatarPropGriddingOption pendingOption = new AvatarPropGriddingOption();

    @Nullable
    public MvpPresenter initPresenter() {
        // Delegates so that presenter construction lives in createPresenter alone.
        return createPresenter();
    }

    /**
     * Puts only video_mode in the intent; showVideoRecord later reads video_type with a default of
     * 0. The analytics value "2" marks this entry point, and the other two starters send "1".
     */
    public static void start(Context context, int videoMode) {
        Intent intent = new Intent(context, VoiceRecordActivity.class);
        intent.putExtra("video_mode", videoMode);
        context.startActivity(intent);
        Analytics.getInstance().getTracker().onEvent("RECORD_VOICE", "FB_RECORD_VOICE_FROM", "2");
    }

    /**
     * The user travels as the Serializable extra "tpt_person", which showVideoRecord casts back to
     * User when it builds the record fragment.
     */
    public static void startWithUser(Context context, int videoMode, User user) {
        Intent intent = new Intent(context, VoiceRecordActivity.class);
        intent.putExtra("video_mode", videoMode);
        intent.putExtra("tpt_person", user);
        context.startActivity(intent);
        Analytics.getInstance().getTracker().onEvent("RECORD_VOICE", "FB_RECORD_VOICE_FROM", "1");
    }

    /**
     * Sets no video_mode, so the record fragment is created with mode 0 through the getIntExtra
     * default.
     */
    public static void startForVideoType(Context context, int videoType) {
        Intent intent = new Intent(context, VoiceRecordActivity.class);
        intent.putExtra("video_type", videoType);
        context.startActivity(intent);
        Analytics.getInstance().getTracker().onEvent("RECORD_VOICE", "FB_RECORD_VOICE_FROM", "1");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_record;
    }

    /**
     * Same four permissions as getPermissionsToRequest. A change to one list should be made to the
     * other too.
     */
    @Override
    protected String[] getPermissionsToCheck() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest
                .permission.CAMERA
        };
    }

    @Override
    protected String[] getPermissionsToRequest() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest
                .permission.CAMERA
        };
    }

    @Override
    public void initData() {

    }

    @Nullable
    public AvatarPropContract.Presenter createPresenter() {
        return new AvatarPropPresenter();
    }

    @Override
    protected void initViews() {
        // Binding must come before any view access, since viewBlackBottom is used two lines later.
        ButterKnife.bind(this);

        // No follow-up action is passed, and setupUnityView runs at once without waiting for the
        // user's answer.
        requestPermissionsThen(null);
        // 1.7777777777777777 is 16/9. A 2160x1080 screen gives 2.0 and shows the black bottom
        // view, while 1920x1080 is exactly 16/9 and hides it.
        if (DensityUtils.getScreenAspectRatio(context) > 1.7777777777777777) {
            viewBlackBottom.setVisibility(View.VISIBLE);
        } else {
            viewBlackBottom.setVisibility(View.GONE);
        }
        setupUnityView();
    }

    // 初始化UnityView
    private void setupUnityView() {
        // Preview options are set only if CAMERA is already granted for this process. The
        // requestPermissionsThen call just before may still be waiting for the user.
        if (ctv_camera_preview != null) {
            if (checkPermission(Manifest.permission.CAMERA, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                ctv_camera_preview.setPreviewOptions(true, false);
            }
        }
        unityContainer = (RelativeLayout) findViewById(R.id.rl_unity_container);
        // Registering this activity as the data provider routes Unity's face-data queries to
        // GetFaceCount, GetExpressionData and the other Get methods below.
        unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        UnityBridge.Ins().setUnityDataProvider(this);
    }

    private void attachUnityView() {
        // Restarts the camera only when the record screen is showing in video mode 0; on a picker
        // screen, fragment_container is INVISIBLE, so the camera stays off.
        if (findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE) {
            if (videoRecordFragment != null && videoRecordFragment.isVisible()) {
                if (videoRecordFragment.getVideoMode() == 0) {
                    startCameraPreview();
                }
            }
        }

        // The player view is shared through UnityBridge and may still belong to another container.
        // The old parent is emptied with removeAllViews before adding, because Android's addView
        // rejects a child that already has a parent. When the view already sits here, nothing is
        // added again.
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent == null) {
            unityContainer.addView(unityPlayer.getView());
        } else {
            if (unityContainer != parent) {
                ((ViewGroup) parent).removeAllViews();
                unityContainer.addView(unityPlayer.getView());
            }
        }
        unityPlayer.requestFocus();
    }

    private void detachUnityView() {
        // The camera stops before the view leaves the container, and attachUnityView on the next
        // resume reverses both steps.
        stopCameraPreview();
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
    }

    @Override
    public void startCameraPreview() {
        if (ctv_camera_preview != null) {
            // Turning auto-start back on undoes the false set by stopCameraPreview.
            ctv_camera_preview.setAutoStartPreview(true);
            ctv_camera_preview.startPreview(null);
        }
    }

    @Override
    public void stopCameraPreview() {
        // Stops the camera preview and turns off auto-start, so it stays off until startCameraPreview
        // runs again.
        if (ctv_camera_preview != null) {
            ctv_camera_preview.setAutoStartPreview(false);
            ctv_camera_preview.stopPreview();
        }
    }

    @Override
    public void showCoinNotEnough() {
        // Type 0 selects the coin-shortage texts and target page in showNotEnoughDialog.
        showNotEnoughDialog(0);
    }

    // ------------------------------ life cycle
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        LogUtils.debug(tag, "UnityPlayer windowFocusChanged" + hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug(tag, "UnityPlayer start");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener that onResume may have added while the scene was not ready, so a
        // later scene-ready call does not reach a stopped screen.
        UnityBridge.Ins().RemoveOnSceneReadyListener(sceneReadyListener);
        LogUtils.debug(tag, "UnityPlayer stop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is attached before the player resumes, and the role state is reset before any
        // branch below regenerates the role.
        attachUnityView();
        UnityBridge.Ins().GetUnityPlayer().resume();
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, true, null);
        // Three cases follow. If the record screen is showing, its state is restored; if a picker
        // is showing, the picker's preview is restored; otherwise the role is built fresh. The
        // gender flag passed to GenerateRole is true when mGender is 0.
        if (videoRecordFragment != null && videoRecordFragment.isVisible() && findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE) {
            // 视频录制界面恢复时重新生成角色，在回调里恢复视频录制
            UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, LoginManager.getInstance().getUserInfo().mGender ==
                            0, this::onResumeRoleGenerated);
        } else if (findViewById(R.id.select_fragment_container).getVisibility() == View.VISIBLE && (
                (actionFragment != null && actionFragment.isVisible())
                        || (altPoseFragment != null && altPoseFragment.isVisible())
                        || (poseFragment != null && poseFragment.isVisible()))
                ) {
            // 选择界面恢复时重新生成角色，在回调里恢复选择界面状态
            UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, LoginManager.getInstance().getUserInfo().mGender ==
                            0, this::onResumeSelectRoleGenerated);
        } else {
            // This branch covers the first resume, when no fragment is visible yet. Both paths end
            // in onRoleGenerated, which creates the record screen.
            if (UnityBridge.Ins().isSceneReady()) {
                // unity就绪（重新生成角色）
                generateRole();
            } else {
                // 等待unity就绪
                UnityBridge.Ins().AddOnSceneReadyListener(sceneReadyListener);
            }
        }
        LogUtils.debug(tag, "UnityPlayer resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Face tracking is switched off before the player pauses, so tracking is not left on while
        // the screen is in the background.
        detachUnityView();
        UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType.XiangxinOfAndroid, false, s -> LogUtils.debug(tag, s));
        UnityBridge.Ins().GetUnityPlayer().pause();
        LogUtils.debug(tag, "UnityPlayer pause");
    }
    // ------------------------------ end life cycle

    @Override
    public void onBackPressed() {
        // With the action picker open, any pending choice (id 0 or above) triggers a confirmation.
        // Confirming replaces pendingOption with a fresh option and returns to the record screen;
        // with nothing pending, it returns at once.
        if (actionFragment != null && actionFragment.isVisible()) {
            if (pendingOption.getId() >= 0) {
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(),
                        getString(R.string.avatar_3d_exit_tips_title),
                        getString(R.string.avatar_3d_exit_select_action_tips_msg),
                        getString(R.string.dialog_tip_exit_confirm),
                        getString(R.string.dialog_tip_cancel),
                        new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                pendingOption = new AvatarPropGriddingOption();
                                showVideoRecord();
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            } else {
                showVideoRecord();
            }
        } else if ((poseFragment != null && poseFragment.isVisible())
                || (altPoseFragment != null && altPoseFragment.isVisible())) {
            // In a pose picker, the warning appears only when the pending id differs from the
            // selected id. Example: selected 5, pending 8 shows the dialog, while selected 5,
            // pending 5 goes straight back.
            if (selectedOption.getId() != pendingOption.getId()) {
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(),
                        getString(R.string.avatar_3d_exit_tips_title),
                        getString(R.string.avatar_3d_exit_select_pose_tips_msg),
                        getString(R.string.dialog_tip_exit_confirm),
                        getString(R.string.dialog_tip_cancel),
                        new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                // The picker has been previewing the pending pose, so the selected
                                // option's animation is applied again before leaving, and
                                // pendingOption is set back to match selectedOption.
                                UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                                        BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption
                                                .getExtraConfig().getType()), AvatarPartMapper
                                                .parseItemId(selectedOption.getExtraConfig().getResourceId()),
                                        null);
                                pendingOption = selectedOption;
                                showVideoRecord();
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            } else {
                showVideoRecord();
            }
        } else if (videoRecordFragment != null && videoRecordFragment.isVisible()) {
            // On the record screen, isClipRecorded blocks leaving with a toast, hasPendingMedia
            // asks for confirmation, and otherwise ExitTPT runs before the activity finishes.
            if (videoRecordFragment.isClipRecorded()) {
                ToastUtils.showRes(context, R.string.can_not_exit_while_recording);
            } else if (videoRecordFragment.hasPendingMedia()) {
                showBackConfirm();
            } else {
                UnityBridge.Ins().ExitTPT(null);
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    // ------------------------------ Unity
    private OnSceneReadyListener sceneReadyListener = this::onSceneReady;

    /**
     * Reached through sceneReadyListener. It is kept in a field so that RemoveOnSceneReadyListener
     * in onStop removes the same object that onResume added.
     */
    private void onSceneReady() {
        generateRole();
    }

    private void generateRole() {
        // The loading state shown here is cleared in onRoleGenerated once the bridge calls back.
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0, this::onRoleGenerated);
    }

    /**
     * The JSON from the bridge is ignored; success or failure both lead to the record screen.
     */
    private void onRoleGenerated(String json) {
        hideLoading();
        showVideoRecord();
    }

    private void onResumeRoleGenerated(String json) {
        // Registered only when the record fragment is visible, so videoRecordFragment is set here.
        // Mode 0 restores front-camera face tracking. Other modes return to normal mode and
        // re-apply selectedOption: type 4 restarts TPT, and any other type plays its animation.
        if (videoRecordFragment.getVideoMode() == 0) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID,
                    RoleCameraLookDirection.Front);
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
            UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                    .XiangxinOfAndroid, true, s -> LogUtils.debug(tag, s));
        } else {
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
            UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                    .XiangxinOfAndroid, false, s -> LogUtils.debug(tag, s));
            if (selectedOption != null && selectedOption.getId() >= 0) {
                if (selectedOption.getType() == 4) {
                    startTPT(selectedOption);
                } else {
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                            AvatarPartMapper.parseItemId(selectedOption.getExtraConfig().getResourceId()), null);
                }
            }
        }
    }

    /**
     * Restores a picker screen, so it re-applies pendingOption, which is what the open picker was
     * previewing, rather than the committed selectedOption.
     */
    private void onResumeSelectRoleGenerated(String json) {
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                .XiangxinOfAndroid, false, s -> LogUtils.debug(tag, s));
        if (pendingOption != null && pendingOption.getId() >= 0) {
            if (pendingOption.getType() == 4) {
                startTPT(pendingOption);
            } else {
                UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                        BSGeneratorMode.XiangxinFacedrive, toAnimType(pendingOption.getExtraConfig().getType()),
                        AvatarPartMapper.parseItemId(pendingOption.getExtraConfig().getResourceId()), null);
            }
        }
    }

    /**
     * Prepares the avatar for a photo pocket: face tracking off, normal mode, drag off, pets
     * hidden. With no selection, the camera goes to Full. Type 2 plays its animation and type 4
     * starts TPT; other types change nothing. Then it opens altPoseFragment when refresh is true
     * and poseFragment otherwise.
     */
    private void applyOption(AvatarPropListResponse.Pockets pocket, boolean refresh) {
        UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                .XiangxinOfAndroid, false, s -> LogUtils.debug(tag, "ToogleFaceTrack" + s));
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, false, null);
        setPetsVisible(false);
        if (selectedOption == null || selectedOption.getId() < 0) {
            // 清除动作
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID,
                    RoleCameraLookDirection.Full);
        } else {
            if (selectedOption.getType() == 2) {
                UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                        BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                        AvatarPartMapper.parseItemId(selectedOption.getExtraConfig().getResourceId()),
                        s -> LogUtils.debug(tag, "ApplyAnimation" + s));
            } else if (selectedOption.getType() == 4) {
                startTPT(selectedOption);
            }
        }
        if (refresh) {
            showAltPoseFragment(pocket);
        } else {
            showPoseFragment(pocket);
        }
    }

    /**
     * Prepares the avatar for the video pocket. Only a selected type 3 option is animated;
     * anything else resets the camera to Full. The presenter is then asked for video pockets. Its
     * method shares a name with this activity's loadPocketVideos, which calls into this method.
     */
    private void applyOptionWithoutPose() {
        UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                .XiangxinOfAndroid, false, s -> LogUtils.debug(tag, "ToogleFaceTrack" + s));
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        setPetsVisible(false);
        if (selectedOption != null && selectedOption.getId() >= 0 && selectedOption.getType() == 3) {
            UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                    AvatarPartMapper.parseItemId(selectedOption.getExtraConfig().getResourceId()),
                    s -> LogUtils.debug(tag, "ApplyAnimation" + s));
        } else {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID,
                    RoleCameraLookDirection.Full);
        }
        ((AvatarPropContract.Presenter) presenter).loadPocketVideos();
    }

    @Override
    public void setPetsVisible(boolean visible) {
        // Showing applies each pet in the user's adorn list by its config path and id, and does
        // nothing when the adorn or its list is null. Hiding clears every pet of the user in one
        // call.
        if (visible) {
            LogUtils.debug(tag, "showPet");
            MyUserInfo user = LoginManager.getInstance().getUserInfo();
            if (user.mUserAdorn != null && user.mUserAdorn.getUserPetList() != null) {
                for (UserPet userPet : user.mUserAdorn.getUserPetList()) {
                    UnityBridge.Ins().ApplyPet(user.mUserID, userPet.getPet().getExtraConfig()
                            .getRelativePath(), userPet.getPet().getId(), s -> LogUtils.debug(tag, "ApplyPet json" +
                            s));
                }
            }
        } else {
            LogUtils.debug(tag, "hidePet");
            UnityBridge.Ins().ApplyPetClear(LoginManager.getInstance().getUserInfo().mUserID, null);
        }
    }

    private void startTPT(AvatarPropGriddingOption selectedOption) {
        // Slot 0 is always the current user; slot 1 is roleId when setTptRoleId has set a
        // non-empty one, otherwise the user again.
        String[] roledIds = new String[2];
        roledIds[0] = LoginManager.getInstance().getUserInfo().mUserID;
        roledIds[1] = LoginManager.getInstance().getUserInfo().mUserID;
        if (!AppUtils.isNullOrNullString(roleId)) {
            roledIds[1] = roleId;
        }
        UnityBridge.Ins().StartTPT(roledIds, selectedOption.getExtraConfig().getRelativePath(),
                s -> LogUtils.debug(tag, "json=" + s));
    }

    private void showVideoRecord() {
        LogUtils.debug(tag, "showVideoRecord");
        // Built lazily from the intent extras and committed with commitNowAllowingStateLoss. The
        // synchronous commit makes the fragment ready for getVideoMode just below, even after
        // state is saved.
        if (videoRecordFragment == null) {
            videoRecordFragment = AvatarVideoRecordFragment.newInstance(getIntent()
                            .getIntExtra("video_type", 0),
                    getIntent().getIntExtra("video_mode", 0),
                    (User) getIntent().getSerializableExtra("tpt_person"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, videoRecordFragment).commitNowAllowingStateLoss();
        }
        // Keeps mode and selection consistent. Example: mode 0 with option id 7 becomes mode 1,
        // and mode 1 with id -1 falls back to mode 0. Modes 2 and 3 are left as they are.
        if (videoRecordFragment.getVideoMode() == 0) {
            if (selectedOption != null && selectedOption.getId() >= 0) {
                videoRecordFragment.setVideoMode(1);
            }
        } else if (videoRecordFragment.getVideoMode() == 1) {
            if (selectedOption == null || selectedOption.getId() < 0) {
                videoRecordFragment.setVideoMode(0);
            }
        }
        // Mode 0 is the live face-tracking setup: camera preview on, pets shown, front camera
        // pose, face tracking enabled.
        if (videoRecordFragment.getVideoMode() == 0) {
            startCameraPreview();
            setPetsVisible(true);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID,
                    RoleCameraLookDirection.Front);
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
            UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                    .XiangxinOfAndroid, true, s -> LogUtils.debug(tag, "ToogleFaceTrack" + s));
        } else {
            // In modes 1 to 3 with no selection, the avatar returns to a full-body camera in
            // normal mode, with tracking off.
            if (selectedOption == null || selectedOption.getId() < 0) {
                UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID,
                        RoleCameraLookDirection.Full);
                UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                        .XiangxinOfAndroid, false, s -> LogUtils.debug(tag, "ToogleFaceTrack" + s));
                UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                        BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
            }
            // Mode 1 hides pets and plays the selected animation, with its resource id converted
            // by AvatarPartMapper.parseItemId. With no selection, item id -1 is passed. Drag is
            // then turned off.
            if (videoRecordFragment.getVideoMode() == 1) {
                setPetsVisible(false);
                if (selectedOption != null && selectedOption.getId() >= 0) {
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                            AvatarPartMapper.parseItemId(selectedOption.getExtraConfig().getResourceId()),
                            s -> LogUtils.debug(tag, "ApplyAnimation action" + s));
                } else {
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                            -1, s -> LogUtils.debug(tag, "ApplyAnimation action" + s));
                }
                UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, false, null);
            } else if (videoRecordFragment.getVideoMode() == 3) {
                setPetsVisible(false);
                UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID,
                        BSGeneratorMode.XiangxinFacedrive, true, this::onRoleReset);
            } else if (videoRecordFragment.getVideoMode() == 2) {
                if (selectedOption != null && selectedOption.getId() >= 0) {
                    UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, false, null);
                    setPetsVisible(false);
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                            AvatarPartMapper.parseItemId(selectedOption.getExtraConfig().getResourceId()),
                            s -> LogUtils.debug(tag, "ApplyAnimation" + s));
                } else {
                    setPetsVisible(true);
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive, toAnimType(selectedOption.getExtraConfig().getType()),
                            -1, s -> LogUtils.debug(tag, "ApplyAnimation" + s));
                }
            }
        }
        // All three pickers are removed, so only the record screen remains. fragment_container
        // becomes VISIBLE again, which later resumes read as the record state, and a zero margin
        // gives the Unity view its full height back.
        if (actionFragment != null && actionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(actionFragment).commitNowAllowingStateLoss();
        }
        if (poseFragment != null && poseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(poseFragment).commitNowAllowingStateLoss();
        }
        if (altPoseFragment != null && altPoseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(altPoseFragment).commitNowAllowingStateLoss();
        }
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        videoRecordFragment.refreshOperationUi();
        setPreviewBottomMargin(0);
    }

    /**
     * Runs after the mode 3 reset: with no selection, TPT mode is left; otherwise drag is disabled
     * and TPT restarts with the selected option.
     */
    private void onRoleReset(String json) {
        if (selectedOption == null || selectedOption.getId() < 0) {
            UnityBridge.Ins().ExitTPT(null);
        } else {
            UnityBridge.Ins().EnableDrag(LoginManager.getInstance().getUserInfo().mUserID, false, null);
            startTPT(selectedOption);
        }
    }

    /**
     * Opens the action picker. A new fragment is built each time from the current selectedOption,
     * so the picker starts from the committed choice. The camera stops because face data is not
     * needed while picking.
     */
    private void showActionFragment(AvatarPropListResponse.Pockets pocket) {
        stopCameraPreview();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (actionFragment != null && actionFragment.isAdded()) {
            transaction.remove(actionFragment);
            actionFragment = null;
        }
        actionFragment = AvatarActionFragment.newInstance(pocket, selectedOption);
        // INVISIBLE rather than GONE hides the record screen but keeps its layout space; onResume
        // and attachUnityView read this visibility as a sign that a picker is open.
        findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.select_fragment_container, actionFragment).commitNowAllowingStateLoss();
        // Raises the Unity view's bottom above the picker: 225 dp on 16:9 or wider screens, and
        // 225 − 67 = 158 dp on taller ones.
        setPreviewBottomMargin(225 - (DensityUtils.getScreenAspectRatio(context) > 1.7777777777777777 ? 67 : 0));
    }

    /**
     * Same flow as showActionFragment, but the camera preview is left as it is; applyOption has
     * already turned face tracking off.
     */
    private void showPoseFragment(AvatarPropListResponse.Pockets pocket) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (poseFragment != null && poseFragment.isAdded()) {
            transaction.remove(poseFragment);
            poseFragment = null;
        }
        poseFragment = AvatarPoseFragment.newInstance(pocket, selectedOption);
        findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.select_fragment_container, poseFragment).commitNowAllowingStateLoss();
        setPreviewBottomMargin(225 - (DensityUtils.getScreenAspectRatio(context) > 1.7777777777777777 ? 67 : 0));
    }

    /**
     * Group-photo twin of showPoseFragment; it uses altPoseFragment so the two pose pickers keep
     * separate instances.
     */
    private void showAltPoseFragment(AvatarPropListResponse.Pockets pocket) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (altPoseFragment != null && altPoseFragment.isAdded()) {
            transaction.remove(altPoseFragment);
            altPoseFragment = null;
        }
        altPoseFragment = AvatarPoseFragment.newInstance(pocket, selectedOption);
        findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.select_fragment_container, altPoseFragment).commitNowAllowingStateLoss();
        setPreviewBottomMargin(225 - (DensityUtils.getScreenAspectRatio(context) > 1.7777777777777777 ? 67 : 0));
    }

    /**
     * Records the picker's choice only; nothing reaches the avatar or selectedOption until a
     * commit method runs.
     */
    @Override
    public void selectPropOption(AvatarPropGriddingOption option) {
        pendingOption = option;
    }

    @Override
    public void selectActionOption(AvatarPropGriddingOption option) {
        pendingOption = option;
    }

    /**
     * The presenter receives the option id with 0 for a pose purchase and 1 for an action
     * purchase; on success, showPropPurchased commits pendingOption.
     */
    @Override
    public void buyPoseOption(AvatarPropGriddingOption option) {
        ((AvatarPropContract.Presenter) presenter).buyProp(option.getId(), 0);
    }

    @Override
    public void buyActionOption(AvatarPropGriddingOption option) {
        ((AvatarPropContract.Presenter) presenter).buyProp(option.getId(), 1);
    }

    @Override
    public void resetProps() {
        // Replaces selectedOption with a fresh object and leaves pendingOption untouched.
        selectedOption = new AvatarPropGriddingOption();
    }

    @Override
    public void refreshProps() {
        // Commits the picker's choice and rebuilds the record screen; onPropSaved and
        // showPropPurchased follow the same two steps.
        selectedOption = pendingOption;
        showVideoRecord();
    }

    @Override
    public void setFaceTrackEnabled(boolean enable) {
        // The Unity action and the tracker switch change together, so the mode and tracking state
        // always match the flag.
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, enable ? NativeAction.EnterFacetrack : NativeAction.EnterNormalMode, null);
        UnityBridge.Ins().ToogleFaceTrack(LoginManager.getInstance().getUserInfo().mUserID, FaceTrackerType
                .XiangxinOfAndroid, enable, s -> LogUtils.debug(tag, "json=" + s));
    }

    @Override
    public AvatarPropGriddingOption getSelectedPropOption() {
        return selectedOption;
    }

    @Override
    public void setTptRoleId(String tptRoleId) {
        // A new role is preloaded only when the id actually changes; passing the same id again
        // costs nothing. If TPT is already running when the preload finishes, TPT restarts with
        // the new second role.
        if (!TextUtils.equals(tptRoleId, roleId)) {
            UnityBridge.Ins().PreloadRole(tptRoleId, BSGeneratorMode.XiangxinFacedrive,
                    s -> {
                        LogUtils.debug(tag, "json=" + s);
                        if (UnityBridge.Ins().IsInTPTMode()) {
                            String[] roledIds = new String[2];
                            roledIds[0] = LoginManager.getInstance().getUserInfo().mUserID;
                            roledIds[1] = tptRoleId;
                            UnityBridge.Ins().StartTPT(roledIds, selectedOption.getExtraConfig().getRelativePath(),
                                    s1 -> LogUtils.debug(tag, "json=" + s1));
                        }
                    });
        }
        // roleId is updated before the preload callback runs, so a startTPT in between already
        // uses the new id.
        roleId = tptRoleId;
    }

    @Override
    public String getTptRoleId() {
        return roleId;
    }

    @Override
    public void onPropSaved() {
        selectedOption = pendingOption;
        showVideoRecord();
    }

    /**
     * Maps config types to animations: 1 gives Emotion, 2 Pose, 3 Action, and any other value, 0
     * or negative included, falls back to Emotion.
     */
    public static AnimType toAnimType(int animType) {
        AnimType anim;
        switch (animType) {
            case 1:
                anim = AnimType.Emotion;
                break;
            case 2:
                anim = AnimType.Pose;
                break;
            case 3:
                anim = AnimType.Action;
                break;
            default:
                anim = AnimType.Emotion;
                break;
        }
        return anim;
    }

    /**
     * Photo pockets open poseFragment, group-photo pockets open altPoseFragment, and video pockets
     * open the action picker.
     */
    @Override
    public void showPocketPhotos(AvatarPropListResponse.Pockets pocket) {
        applyOption(pocket, false);
    }

    @Override
    public void showPocketGroupPhotos(AvatarPropListResponse.Pockets pocket) {
        applyOption(pocket, true);
    }

    /**
     * Unlike the photo paths, this goes straight to the action picker without applyOption's avatar
     * preparation, which applyOptionWithoutPose already did before the load.
     */
    @Override
    public void showPocketVideos(AvatarPropListResponse.Pockets pocket) {
        showActionFragment(pocket);
    }

    // ------------------------------ end Unity

    @Override
    public void loadPocketVideos() {
        // Called as a view method, this prepares the avatar and then triggers the presenter's load
        // of the same name.
        applyOptionWithoutPose();
    }

    @Override
    public void loadPocketPhotos() {
        ((AvatarPropContract.Presenter) presenter).loadPocketPhotos();
    }

    @Override
    public void loadPocketGroupPhotos() {
        ((AvatarPropContract.Presenter) presenter).loadPocketGroupPhotos();
    }

    @Override
    public void showPropPurchased(long propId, int amount) {
        // propId and amount are not used; the purchased item is the one already held in
        // pendingOption.
        selectedOption = pendingOption;
        showVideoRecord();
    }

    @Override
    public void showBeanNotEnough() {
        showNotEnoughDialog(1);
    }

    @Override
    public void updateBalance(long cs_dou, long cs_bi) {
        // Both balances are stored as decimal strings, for example 1200 becomes "1200".
        AppPrefs.getInstance().setCsDou(String.valueOf(cs_dou), null);
        AppPrefs.getInstance().setCsBi(String.valueOf(cs_bi), null);
    }

    private void showNotEnoughDialog(final int type) {
        // Type 0 is the cs_bi shortage and any other type is cs_dou. Nothing is shown when
        // context is not a FragmentActivity.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        OptionTipsInfo optiontipsinfo = new OptionTipsInfo();
        optiontipsinfo.setContent(type == 0 ? getResources().getString(R.string.tip_cs_bi_not_enough) : getResources
                ().getString(R.string.tip_cs_dou_not_enough));
        optiontipsinfo.setYesText(type == 0 ? getResources().getString(R.string.tip_to_get_cs_bi) : getResources()
                .getString(R.string.tip_to_get_cs_dou));
        optiontipsinfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));
        OptionTipsDialog dialog = new OptionTipsDialog();
        dialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                if (type == 0) {
                    // The coin case opens H5 page 5 and every other type opens page 4, both titled
                    // with the my_account string.
                    ActivityNavigator.openH5(getContext(),
                            MyHttpManager.getH5Url(5), getResources().getString(R.string.my_account));
                } else {
                    ActivityNavigator.openH5(getContext(),
                            MyHttpManager.getH5Url(4), getResources().getString(R.string.my_account));
                }
            }

            @Override
            public void onNo() {

            }
        });

        // OptionTipsDialog reads its texts from the "optiontipsinfo" argument, so the key must
        // match what the dialog expects.
        Bundle bundle = new Bundle();
        bundle.putSerializable("optiontipsinfo", optiontipsinfo);
        dialog.setArguments(bundle);
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
    }

    private void showBackConfirm() {
        // Confirming only calls refreshRecordUi on the record fragment; this dialog neither
        // finishes the activity nor calls ExitTPT.
        KasUtil.showOptionTipsDialog(getSupportFragmentManager(),
                getString(R.string.record_back_confirm_when_recorded_tip_title),
                getString(R.string.record_back_confirm_when_recorded),
                getString(R.string.quit),
                getString(R.string.dialog_tip_cancel),
                new OptionTipsDialog.TipsDialogListener() {

                    @Override
                    public void onYes() {
                        if (videoRecordFragment != null) {
                            videoRecordFragment.refreshRecordUi();
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                });
    }

    private void setPreviewBottomMargin(int bottomMarginDp) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) unityContainer.getLayoutParams();
        // Converts dp to pixels and truncates. Example: 158 dp at density 2.75 is 434.5, stored as
        // 434 px.
        layoutParams.bottomMargin = (int) (getResources().getDisplayMetrics().density * bottomMarginDp);
        unityContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void TakePhotoForBundle(int i) {

    }

    @Override
    public void HidePreview(boolean b) {

    }

    @Override
    public int GetFaceCount(FaceTrackerType faceTrackerType, String s) {
        // Returns the preview processor's tracking state as the face count, and 0 when there is no
        // preview.
        if (ctv_camera_preview == null) {
            return 0;
        }
        return ctv_camera_preview.getPreviewProcessor().getTrackingState();
    }

    @Override
    public float[] GetExpressionData(FaceTrackerType faceTrackerType, String s) {
        // Without a preview, Unity receives a one-element array {0} instead of the processor's
        // expression values.
        if (ctv_camera_preview == null) {
            return new float[]{0};
        }
        return ctv_camera_preview.getPreviewProcessor().getExpression();
    }

    @Override
    public float[] GetHeadRotationData(FaceTrackerType faceTrackerType, String s) {
        if (ctv_camera_preview == null) {
            return new float[]{0};
        }
        // Rotation data is passed on only while FaceTracker.lastTracking is 1; otherwise, four
        // zeros keep the head still instead of using stale values.
        if (FaceTracker.lastTracking == 1) {
            return ctv_camera_preview.getPreviewProcessor().getRotation();
        } else {
            return new float[]{0f, 0f, 0f, 0f};
        }
    }

    @Override
    public float[] GetHeadTranslation(FaceTrackerType faceTrackerType, String s) {
        if (ctv_camera_preview == null) {
            return new float[]{0};
        }

        // Same gate as the rotation data, with three zeros for translation when tracking is not 1.
        if (FaceTracker.lastTracking == 1) {
            return ctv_camera_preview.getPreviewProcessor().getTranslation();
        } else {
            return new float[]{0f, 0f, 0f};
        }
    }

    @Override
    public float[] GetEyesRotation(FaceTrackerType faceTrackerType, String s) {
        if (ctv_camera_preview == null) {
            return new float[]{0};
        }
        // Pupil positions follow the same lastTracking gate; otherwise, four zeros are returned.
        if (FaceTracker.lastTracking == 1) {
            return ctv_camera_preview.getPreviewProcessor().getPupilPos();
        } else {
            return new float[]{0f, 0f, 0f, 0f};
        }
    }
}

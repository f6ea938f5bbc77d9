/*
 * Lets the user pick a gender, saves it to the server, then builds a 3D avatar in the embedded
 * Unity player and uploads it as the user's profile picture. Control runs through a chain of
 * callbacks. A tap on done calls updateGender, then generateRoleAndPortrait, either at once or
 * from a once-a-second poll that waits for base resources. After that come onPortraitGenerated,
 * onAllAccLoaded and uploadAvatar, which uploads two files and saves the adornment record before
 * finishing. avatarIdMap, filled by loadAvatarIdMap at startup, turns Unity accessory keys into
 * server ids. Each failure along the chain hides the progress indicator and shows a network toast.
 */
package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarAdornmentInitListResponse;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateHeadPortraitDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.OneAccData;
import com.jalvebex.unity3d.unity.UnityBridgeTool;
import com.unity3d.player.UnityPlayer;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class SetGenderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlUnityContainer;
    private ConstraintLayout clMale;
    private ImageView ivMale;
    private TextView tvMale;
    private ConstraintLayout clFemale;
    private ImageView ivFemale;
    private TextView tvFemale;
    private TextView tvDone;
    /**
     * -1 until a gender row is tapped, then 0 for male or 1 for female; done is enabled only from
     * those two branches.
     */
    private int selectedGender = -1;

    /**
     * Handle for the readiness poll, kept so the poll can stop itself once generation has started.
     */
    private Disposable scheduleDisposable;

    /**
     * Keys have the form "<body part name>_<accessory id>", as built in onAllAccLoaded; values are
     * server option ids. The map fills asynchronously, and while it is empty no adornment ids are
     * sent.
     */
    private Map<String, Integer> avatarIdMap = new HashMap<>();

    @Override
    protected void initViews() {
        rlUnityContainer = findViewById(R.id.rl_unity_container);

        clMale = findViewById(R.id.cl_male);
        clMale.setOnClickListener(this);
        ivMale = findViewById(R.id.iv_male);
        tvMale = findViewById(R.id.tv_male);
        clFemale = findViewById(R.id.cl_female);
        clFemale.setOnClickListener(this);
        ivFemale = findViewById(R.id.iv_female);
        tvFemale = findViewById(R.id.tv_female);
        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    /**
     * The Unity player view is one shared instance, and a View can have only one parent. It is
     * therefore removed from any earlier parent (along with that parent's other children) before
     * being added here.
     */
    private void initUnityView() {
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        ViewParent parent = player.getView().getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeAllViews();
        }
        rlUnityContainer.addView(player.getView());
        player.requestFocus();
        player.resume();
    }

    @Override
    public void initData() {
        loadAvatarIdMap();
        Analytics.getInstance().getTracker().onEvent("SET_GENDER");
    }

    /**
     * Back presses are swallowed without calling super, so the user stays on this screen until the
     * flow finishes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cl_male) {
            // Example: tapping male sets 0, rings the male icon, clears the female icon with
            // resource 0 and greys the female label.
            selectedGender = 0;
            ivMale.setImageResource(R.drawable.shape_ring_color_667eff);
            ivFemale.setImageResource(0);
            tvMale.setTextColor(getResources().getColor(R.color.default_blue_text));
            tvFemale.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
            tvDone.setEnabled(true);
        } else if (v.getId() == R.id.cl_female) {
            selectedGender = 1;
            ivFemale.setImageResource(R.drawable.shape_ring_color_ff6677);
            ivMale.setImageResource(0);
            tvFemale.setTextColor(getResources().getColor(R.color.default_red_text));
            tvMale.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
            tvDone.setEnabled(true);
        } else if (v.getId() == R.id.tv_done) {
            // The progress indicator stays up across the whole chain; it is hidden only on an
            // error or after the adornment save succeeds.
            showProgress(null);
            MyHttpManager.getInstance().updateGender(selectedGender, new HttpCallback() {
                @Override
                public void onSuccess(String response, JSONObject obj) {
                    MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    // The local user record changes only after the server has accepted the new
                    // gender.
                    userInfo.mGender = selectedGender;
                    AppPrefs.getInstance().saveUserInfo(userInfo);
                    if (AvatarResDownloadManager.getInstance().isBaseResReady()) {
                        generateRoleAndPortrait();
                    } else {
                        // poll every second until the base avatar resources are ready
                        scheduleDisposable = RxExecutor.schedulePeriodically(compositeDisposable, EventThread.MAIN_THREAD,
                                1000, 1000, TimeUnit.MILLISECONDS, () -> checkDownloadDone());
                    }
                }

                // Runs on the main thread at each tick. Once resources are ready it starts
                // generation and disposes the poll, so generation runs once.
                private void checkDownloadDone() {
                    if (AvatarResDownloadManager.getInstance().isBaseResReady()) {
                        generateRoleAndPortrait();
                        if (!scheduleDisposable.isDisposed()) {
                            scheduleDisposable.dispose();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // The update failed, so neither the local gender nor the avatar is touched.
                    hideProgress();
                    ToastUtils.showRes(context, R.string.check_network);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void generateRoleAndPortrait() {
        String userId = LoginManager.getInstance().getUserInfo().mUserID;
        // The male flag is true only when selectedGender is 0; the result arrives in the lambda as
        // a JSON string.
        UnityBridge.Ins().GenerateRoleAndPortrait(userId, BSGeneratorMode.XiangxinFacedrive,
                selectedGender == 0 ? true : false, 1024, 1024, (content) -> {
                    onPortraitGenerated(content);
                });
    }

    private void onPortraitGenerated(String content) {
        GenerateHeadPortraitDataBack portraitResult = JsonUtils.fromJson(
                content, GenerateHeadPortraitDataBack.class);
        // An unparseable reply logs the raw content; a reply whose success flag is false logs its
        // errorMsg instead.
        if (portraitResult == null || !portraitResult.success) {
            LogUtils.error(tag, "GenerateRoleAndPortrait error:" + (portraitResult == null ? content : portraitResult.errorMsg));
            hideProgress();
            ToastUtils.showRes(context, R.string.check_network);
            return;
        }
        AvatarResDownloadManager.getInstance().setReady();
        String userId = LoginManager.getInstance().getUserInfo().mUserID;
        // Switches the camera to the full view before the accessory list is requested.
        UnityBridge.Ins().ToogleCamPose(userId, RoleCameraLookDirection.Full);
        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, (accContent) -> {
                    // portraitResult is carried into the next step so its portraitPath can be
                    // uploaded there.
                    onAllAccLoaded(portraitResult, accContent);
                });
    }

    private void onAllAccLoaded(GenerateHeadPortraitDataBack portraitResult, String content) {
        GetAllACCDataBack gaacc = JsonUtils.fromJson(
                content, GetAllACCDataBack.class);
        if (gaacc == null || !gaacc.success) {
            LogUtils.error(tag, "GetAllACC error:" + (gaacc == null ? content : gaacc.errorMsg));
            hideProgress();
            ToastUtils.showRes(context, R.string.check_network);
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Accessories whose key is not in avatarIdMap are skipped silently.
        for (OneAccData oad : gaacc.accs) {
            String key = UnityBridgeTool.GetBodyPartName(oad.partType) + "_" + oad.ID;
            if (avatarIdMap.containsKey(key)) {
                sb.append(avatarIdMap.get(key));
                sb.append(",");
            }
        }
        String adornIds = sb.toString();
        // Drops the trailing comma. Example: ids 12 and 34 give "12,34," and then "12,34"; with no
        // matches the string stays "".
        if (adornIds.contains(",")) {
            adornIds = adornIds.substring(0, adornIds.length() - 1);
        }
        uploadAvatar(portraitResult.portraitPath, adornIds, "-1");
    }

    private void uploadAvatar(String avatarPath, String adornIds, String avatarPropInfo) {
        // One-element arrays let the anonymous callbacks store file ids that later callbacks read,
        // since captured locals must be effectively final.
        final long[] faceupId = {0};
        final long[] avatarId = {0};
        String faceupPath = UnityBridge.Ins().GetFaceupPath(LoginManager.getInstance().getUserInfo().mUserID);
        // Both files must exist as paths; if either is missing, the chain stops before any upload.
        if (AppUtils.isNullOrNullString(avatarPath) || AppUtils.isNullOrNullString(faceupPath)) {
            hideProgress();
            ToastUtils.showRes(context, R.string.check_network);
            return;
        }
        UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
        // The face data is uploaded first and the portrait only after it succeeds, because the
        // final save needs both file ids.
        uploadComponent.uploadFile(7, "data", new File(faceupPath), new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult uploadResult) {
                faceupId[0] = uploadResult.fileId;
                LogUtils.debug(tag, "upload faceup OK!!!");
                uploadComponent.uploadFile(7, "jpg", new File(avatarPath), new UploadComponent.UploadCallback(){
                    @Override
                    public void onFailure(int code, @Nullable String message, @Nullable Throwable throwable) {
                        hideProgress();
                        ToastUtils.showRes(context, R.string.check_network);
                    }

                    @Override
                    public void onSuccess(UploadComponent.UploadResult uploadResult) {
                        avatarId[0] = uploadResult.fileId;
                        LogUtils.debug(tag, "upload avatar OK!!!");

                        MyHttpManager.getInstance().saveUserAdorn(faceupId[0], avatarId[0],
                                adornIds, avatarPropInfo, new HttpCallback() {
                                    @Override
                                    public void onSuccess(String response, JSONObject obj) {
                                        LogUtils.debug(tag, "save 3Davatar OK!!!");
                                        hideProgress();
                                        UserAdorn userAdorn = null;
                                        try {
                                            // A missing or malformed data.userAdorn leaves
                                            // userAdorn null, and any earlier mUserAdorn is kept.
                                            userAdorn = JsonUtils.fromJsonSafe(obj.getJSONObject("data").getString("userAdorn"), UserAdorn
                                                    .class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (userAdorn != null) {
                                            LoginManager.getInstance().getUserInfo().mUserAdorn = userAdorn;
                                        }

                                        // The avatar URL is stored and persisted only when the
                                        // user has an adornment record, whether it was just parsed
                                        // or existed before.
                                        if (null != LoginManager
                                                .getInstance()
                                                .getUserInfo()
                                                .mUserAdorn) {
                                            LoginManager
                                                    .getInstance()
                                                    .getUserInfo()
                                                    .mAvatar = uploadResult.url;
                                            AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
                                        }
                                        // The event with the portrait URL is posted whether or not
                                        // that check passed, and then the screen closes.
                                        EventBus.post(new Envelope(4,
                                                uploadResult.url));
                                        finish();
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        hideProgress();
                                        ToastUtils.showRes(context, R.string.check_network);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable Throwable throwable) {
                hideProgress();
                ToastUtils.showRes(context, R.string.check_network);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Errors are ignored and a null option list returns early; in both cases the map stays empty
     * and later uploads carry no adornment ids.
     */
    private void loadAvatarIdMap() {
        MyHttpManager.getInstance().getAdornInitList(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject obj) {
                AvatarAdornmentInitListResponse resp = JsonUtils.fromJson(response, AvatarAdornmentInitListResponse.class);
                List<AvatarGriddingOption> options = resp.getData().getInitList();
                if (options == null)
                    return;
                for (AvatarGriddingOption o : options) {
                    // Keyed by each option's resource id so it can be matched against Unity
                    // accessory keys.
                    avatarIdMap.put(o.getExtraConfig().getResourceId(), o.getId());
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_gender;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes to the Unity player so it tracks the window's focus.
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        LogUtils.debug(tag, "UnityPlayer windowFocusChanged" + hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Unity player alongside the activity; the view is reattached and resumed in
        // onResume.
        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug(tag, "UnityPlayer start");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches on every resume, because another screen may have taken the shared player view
        // in between.
        initUnityView();
    }

    public static void start(Context activity) {
        Intent intent = new Intent(activity, SetGenderActivity.class);
        activity.startActivity(intent);
    }
}

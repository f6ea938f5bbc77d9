/*
 * Hosts the avatar editor around a shared Unity player view. On each resume it attaches that view
 * to one of two containers. If no editing fragment is showing yet, it picks a screen from the
 * intent's show type and waits for the Unity scene when needed. It then generates the user's role
 * in a given mode and camera pose and asks the presenter for that screen's shop page. The
 * presenter answers in onShopDataLoaded, which swaps in the matching fragment. Fragments report
 * edits through AvatarEditCallback, which set dirty flags that onBackPressed reads to decide
 * whether to prompt, and saves run through the presenter back into onAvatarSaved.
 */
package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.AvatarShopContract;
import com.miroro.oasis.mvp.presenter.AvatarCenterPresenter;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.dialog.OptionEditDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.fragment.profile.AvatarBeautyMakeupFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarBuyFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarClothesFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarEditCallback;
import com.miroro.oasis.ui.fragment.profile.AvatarFaceFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarPetFragment;
import com.miroro.oasis.ui.fragment.profile.AvatarRoomDecorationFragment;
import com.miroro.oasis.ui.fragment.profile.BaseAvatarCenterFragment;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.PTAServerMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupGetAllDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.OneAccData;
import com.jalvebex.unity3d.unity.Model.Massage.OneFaceupData;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves two roles: as AvatarShopContract.View2 it receives presenter results (shop pages, saves,
 * pet use, funds errors), and as AvatarEditCallback it receives the fragments' edit and navigation
 * events. Nearly every Unity call is keyed on the current user's ID, read fresh from LoginManager
 * at each call.
 */
public class AvatarCenterActivity extends BaseMvpActivity implements AvatarShopContract.View2, AvatarEditCallback {

    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        // Delegates to createAvatarPresenter, so the instance returned here is the same one stored
        // in the presenter field that every loadShopPage, saveAvatar, usePet and renamePet call
        // below goes through.
        return createAvatarPresenter();
    }

    /**
     * Read from the intent in each onResume (start always puts 1) and handed to
     * finishAvatarCenter, which calls finish() for any value.
     */
    private int actionType;
    private AvatarShopContract.Presenter presenter;
    private BaseAvatarCenterFragment baseFragment;
    /**
     * Non-null while the buy overlay is added; showBuyFragment replaces it and hideBuyFragment
     * sets it back to null.
     */
    private AvatarBuyFragment buyFragment;
    private AvatarFaceFragment faceFragment;
    private AvatarBeautyMakeupFragment beautyMakeupFragment;
    private AvatarClothesFragment clothesFragment;
    private AvatarRoomDecorationFragment roomDecorationFragment;
    private AvatarPetFragment petFragment;
    /**
     * Show type of the screen that opened the buy overlay, recorded by showBuyFragment. This is
     * distinct from the local showType in onResume, which comes from the intent. hideBuyFragment,
     * closeAfterPurchase, saveAvatar and the buy branch of onResume use it to know which screen
     * fragment to restore, remove or save.
     */
    private int showType;
    /**
     * When non-null, the pet screen is built with this option instead of the plain newInstance.
     */
    private AvatarGriddingOption griddingOption;
    private int noviceType;

    /**
     * Opens the editor on one screen. onResume maps showType 1 to clothes, 2 to room decoration, 3
     * to face, 4 to makeup, 5 to pet, and 0 or anything else to the dress role. showSubtype
     * becomes pendingSubtype; for example, start(ctx, 1, 7) ends in
     * AvatarClothesFragment.newInstanceWithCategory(data, 7).
     */
    public static void start(Context context, int showType, int showSubtype) {
        Intent intent = new Intent(context, AvatarCenterActivity.class);
        intent.putExtra("avatar_action_type", 1);
        intent.putExtra("avatar_show_type", showType);
        intent.putExtra("avatar_show_subtype", showSubtype);
        context.startActivity(intent);
    }

    @Nullable
    public AvatarShopContract.Presenter createAvatarPresenter() {
        presenter = new AvatarCenterPresenter();
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_center;
    }

    /**
     * Only fetches the shared player and the main container; the player's view is attached later,
     * in onResume.
     */
    @Override
    protected void initViews() {
        noviceType = getIntent().getIntExtra("avatar_novice_type", 0);
        unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        rlUnityContainer = findViewById(R.id.rl_unity_container);
    }

    /**
     * A view can have only one parent, and addView throws if the Unity view is still attached
     * elsewhere, so it is pulled out first. removeAllViews clears every child of that old parent,
     * not just the Unity view.
     */
    private void attachUnityToMainContainer() {
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        rlUnityContainer.addView(unityPlayer.getView());
        unityPlayer.requestFocus();
    }

    /**
     * Subtype from the intent, reloaded on every onResume. The first face, makeup, clothes or room
     * fragment built afterwards consumes it and resets it to 0, so later loads of that screen open
     * on the default category. The pet screen ignores it.
     */
    private int pendingSubtype = 0;

    /**
     * Used instead of the main container when the intent's show type is 2 (room decoration).
     */
    private void attachUnityToSmallContainer() {
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        ((RelativeLayout) findViewById(R.id.rl_unity_small_container)).addView(unityPlayer.getView());
        unityPlayer.requestFocus();
    }

    /**
     * onPause calls this before pausing the player, and onResume attaches the view again, so the
     * view is parented by this activity only while it is resumed.
     */
    private void detachUnityView() {
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
    }

    @Override
    public void initData() {
        Analytics.getInstance().getTracker().onEvent("AVATAR_DRESSUP");
    }

    /**
     * Checks run from the face screen, to the other editing screens, to the buy overlay, to the
     * default. showBuyFragment hides the screen fragment, which makes its isVisible() false, so
     * while the overlay is up the back press falls through to hideBuyFragment rather than the exit
     * prompt.
     */
    @Override
    public void onBackPressed() {
        if (faceFragment != null && faceFragment.isVisible()) {
            // Face edits pending: the prompt's confirm discards them through discardChanges, and
            // cancel keeps the user on the screen. With no edits, generateDressRole is called
            // directly, and its callback also finishes the activity.
            if (faceupChanged || accChanged) {
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(), getString(R.string.avatar_3d_exit_tips_title),
                        getString(R.string.avatar_3d_exit_tips_msg), getString(R.string.dialog_tip_exit_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                discardChanges();
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            } else {
                generateDressRole();
            }
        } else if ((clothesFragment != null && clothesFragment.isVisible()) ||
                (beautyMakeupFragment != null && beautyMakeupFragment.isVisible()) ||
                (roomDecorationFragment != null && roomDecorationFragment.isVisible()) ||
                (petFragment != null && petFragment.isVisible())) {
            // Pet changes take priority over the other flags, both in the message and in the
            // confirm action. For example, with petChanged and accChanged both true the pet
            // message shows, and confirming applies the pet and finishes without resetting the ACC
            // edits.
            if (faceupChanged || accChanged || exitPending || petChanged) {
                String defaultTips = getString(R.string.avatar_3d_exit_tips_msg);
                String tips = petChanged ? getString(R.string.avatar_3d_exit_pet_tips_msg) : defaultTips;
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(), getString(R.string.avatar_3d_exit_tips_title),
                        tips, getString(R.string.dialog_tip_exit_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                if (petChanged) {
                                    applyPet();
                                } else {
                                    discardChanges();
                                }
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            } else {
                // Nothing changed, so the activity finishes without regenerating the role.
                finishAvatarCenter(actionType);
            }
        } else if (buyFragment != null && buyFragment.isVisible()) {
            hideBuyFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-reads the role's current ACC and faceup data from Unity. The callbacks rebuild the
     * baseline maps with every entry unchecked.
     */
    private void refreshRoleData() {
        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, json -> parseAccData(json));
        UnityBridge.Ins().GetAllFaceupData(LoginManager.getInstance().getUserInfo().mUserID, json -> parseFaceupData(json));
    }

    /**
     * A null parse result or a null list leaves both maps as they were. Otherwise they are rebuilt
     * from scratch, and if two entries share a partType the later one wins because put overwrites.
     */
    private void parseAccData(String json) {
        GetAllACCDataBack mGetAllDataBack = JsonUtils.fromJson(json, GetAllACCDataBack.class);
        if (mGetAllDataBack != null && mGetAllDataBack.accs != null) {
            accIds.clear();
            accChecked.clear();
            for (OneAccData data : mGetAllDataBack.accs) {
                accIds.put(data.partType, data.ID);
                accChecked.put(data.partType, false);
            }
        }
    }

    /**
     * Same pattern as parseAccData: null input keeps the old maps, and a repeated faceupOption
     * keeps its last value.
     */
    private void parseFaceupData(String json) {
        FaceupGetAllDataBack getAllDataBack = JsonUtils.fromJson(json, FaceupGetAllDataBack.class);
        if (getAllDataBack != null && getAllDataBack.faceupDatas != null) {
            faceupValues.clear();
            faceupChecked.clear();
            for (OneFaceupData data : getAllDataBack.faceupDatas) {
                faceupValues.put(data.faceupOption, data.valueData);
                faceupChecked.put(data.faceupOption, false);
            }
        }
    }

    /**
     * Clears the dirty state and hides the confirm view, then regenerates the role in drive mode.
     * That resets Unity's role state, and its callback finishes the activity.
     */
    private void discardChanges() {
        resetAccChanges();
        resetFaceupChanges();
        generateDressRole();
    }

    /**
     * Only the first pet in the user's list is applied, and a null or empty list clears the pet
     * instead. The activity finishes right after the Unity call is issued; the apply callback only
     * logs.
     */
    private void applyPet() {
        petChanged = false;
        UserAdorn userAdorn = LoginManager.getInstance().getUserInfo().mUserAdorn;
        if (userAdorn != null && userAdorn.getUserPetList() != null && userAdorn.getUserPetList().size() > 0) {
            UserPet pet = userAdorn.getUserPetList().get(0);
            UnityBridge.Ins().ApplyPet(
                    pet.getUid() + "",
                    pet.getPet().getExtraConfig().getRelativePath(),
                    pet.getPet().getId(),
                    json -> logApplyPetResult(json));
        } else {
            UnityBridge.Ins().ApplyPetClear(LoginManager.getInstance().getUserInfo().mUserID, null);
        }

        finishAvatarCenter(actionType);
    }

    private void logApplyPetResult(String json) {
        LogUtils.debug(tag, "json=" + json);
    }

    /**
     * Sets every tracked part back to false but keeps the keys. Calling put on a key that is
     * already present is not a structural change, so it does not break the keySet iteration.
     */
    private void resetAccChanges() {
        accChanged = false;
        for (ACCPart accPart : accChecked.keySet()) {
            accChecked.put(accPart, false);
        }
        // resetFaceupChanges hides the same view, so calling both in a row is harmless.
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.INVISIBLE);
    }

    private void resetFaceupChanges() {
        faceupChanged = false;
        for (FaceupOption option : faceupChecked.keySet()) {
            faceupChecked.put(option, false);
        }
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.INVISIBLE);
    }

    /**
     * Every exit path in this activity ends here.
     */
    private void finishAvatarCenter(int actionType) {
        finish();
    }

    /**
     * replace swaps out whatever fragment is in fragment_container. commitNowAllowingStateLoss
     * runs the transaction at once, so isVisible checks made straight after see the new fragment,
     * and it does not throw if state was already saved.
     */
    private void showFaceFragment(AvatarShopListResponse.Data data) {
        if (pendingSubtype != 0) {
            faceFragment = AvatarFaceFragment.newInstanceWithCategory(data, pendingSubtype);
            pendingSubtype = 0;
        } else {
            faceFragment = AvatarFaceFragment.newInstance(data);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, faceFragment)
                .commitNowAllowingStateLoss();
    }

    private void showBeautyMakeupFragment(AvatarShopListResponse.Data data) {
        if (pendingSubtype != 0) {
            beautyMakeupFragment = AvatarBeautyMakeupFragment.newInstanceForCategory(data, pendingSubtype);
            pendingSubtype = 0;
        } else {
            beautyMakeupFragment = AvatarBeautyMakeupFragment.newInstance(data);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, beautyMakeupFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Clothes also get a 218 dp bottom margin on the Unity container and a CloseFull camera. At
     * density 3.0 that margin is 654 px.
     */
    private void showClothesFragment(AvatarShopListResponse.Data data) {
        if (pendingSubtype != 0) {
            clothesFragment = AvatarClothesFragment.newInstanceWithCategory(data, pendingSubtype);
            pendingSubtype = 0;
        } else {
            clothesFragment = AvatarClothesFragment.newInstance(data);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, clothesFragment)
                .commitNowAllowingStateLoss();
        setBottomMargin(218);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.CloseFull);
    }

    /**
     * Uses the two-argument newInstance overload to pass the subtype, where the other screens use
     * a newInstanceWithCategory or newInstanceForCategory factory.
     */
    private void showRoomDecorationFragment(AvatarShopListResponse.Data data) {
        if (pendingSubtype != 0) {
            roomDecorationFragment = AvatarRoomDecorationFragment.newInstance(data, pendingSubtype);
            pendingSubtype = 0;
        } else {
            roomDecorationFragment = AvatarRoomDecorationFragment.newInstance(data);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, roomDecorationFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Chooses between its factories by griddingOption rather than pendingSubtype, and sets a 180
     * dp bottom margin.
     */
    private void showPetFragment(AvatarShopListResponse.Data data) {
        if (griddingOption != null) {
            petFragment = AvatarPetFragment.newInstance(data, griddingOption);
        } else {
            petFragment = AvatarPetFragment.newInstance(data);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, petFragment)
                .commitNowAllowingStateLoss();
        setBottomMargin(180);
    }

    /**
     * Bodies of the scene-ready listeners; each forwards to the matching generate*Role.
     */
    private void onSceneReadyExit() {
        generateDressRole();
    }

    private void onSceneReadyFaceup() {
        generateFaceupRole();
    }

    private void onSceneReadyMakeup() {
        generateMakeupRole();
    }

    private void onSceneReadyClothes() {
        generateClothesRole();
    }

    private void onSceneReadyRoom() {
        generateRoomRole();
    }

    private void onSceneReadyPet() {
        generatePetRole();
    }

    /**
     * Exit path: shows loading, sets the Full camera, resets role state, and regenerates the role
     * in drive mode. A gender of 0 passes true. The callback, onDressRoleGenerated, finishes the
     * activity.
     */
    private void generateDressRole() {
        showLoading();
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onDressRoleGenerated(json));
    }

    /**
     * Returns Unity to normal mode and refreshes the baseline maps before finishing; hideLoading
     * runs after finish().
     */
    private void onDressRoleGenerated(String json) {
        LogUtils.debug(tag, "unity " + json);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        refreshRoleData();
        finishAvatarCenter(actionType);
        hideLoading();
    }

    /**
     * The only generator that uses the Facepup mode. Its callback enters faceup mode, sets the
     * TQHalf camera, and requests shop page 3, which opens the face fragment.
     */
    private void generateFaceupRole() {
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onFaceupRoleGenerated(json));
    }

    private void onFaceupRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRoleAndToFaceSetting " + json);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup, NativeAction.EnterFaceup, null);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        hideLoading();
        presenter.loadShopPage(3);
    }

    private void generateMakeupRole() {
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onMakeupRoleGenerated(json));
    }

    /**
     * Makeup stays in normal drive mode but uses the TQHalf camera and turns clicks on the role
     * off before loading page 4.
     */
    private void onMakeupRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRoleAndToBeautyMakeupSetting " + json);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        UnityBridge.Ins().EnableClick(LoginManager.getInstance().getUserInfo().mUserID, false, null);
        hideLoading();
        presenter.loadShopPage(4);
    }

    private void generateClothesRole() {
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onClothesRoleGenerated(json));
    }

    /**
     * Clothes get the Full camera, a state reset, normal mode and clicks off; page 1 then builds
     * the clothes fragment.
     */
    private void onClothesRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRoleAndToClothesSetting " + json);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        UnityBridge.Ins().EnableClick(LoginManager.getInstance().getUserInfo().mUserID, false, null);
        hideLoading();
        presenter.loadShopPage(1);
    }

    private void generateRoomRole() {
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onRoomRoleGenerated(json));
    }

    /**
     * Like clothes but without the EnableClick call; page 2 builds the room decoration fragment.
     */
    private void onRoomRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRoleAndToRoomDecorationSetting " + json);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        hideLoading();
        presenter.loadShopPage(2);
    }

    private void generatePetRole() {
        showLoading();
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onPetRoleGenerated(json));
    }

    /**
     * Same setup as room decoration; page 5 builds the pet fragment.
     */
    private void onPetRoleGenerated(String json) {
        LogUtils.debug(tag, "unity " + json);
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().ResetRoleState(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        hideLoading();
        presenter.loadShopPage(5);
    }

    /**
     * The player instance is shared through UnityBridge. This activity only moves its view between
     * containers and forwards lifecycle events to it.
     */
    private UnityPlayer unityPlayer;
    /**
     * setBottomMargin casts this container's layout params to ConstraintLayout.LayoutParams, so
     * the container must sit directly in a ConstraintLayout.
     */
    public RelativeLayout rlUnityContainer;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The embedded player does not get activity callbacks itself, so configuration, focus,
        // start and resume are forwarded to it by hand.
        UnityBridge.Ins().GetUnityPlayer().configurationChanged(configuration);
        LogUtils.debug(tag, "UnityPlayer onConfigurationChanged" + configuration);
    }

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

    /**
     * Removes any scene-ready listener still waiting, so a scene that becomes ready after the stop
     * does not generate a role. The player itself was already paused in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (currentSceneListener != null) {
            UnityBridge.Ins().RemoveOnSceneReadyListener(currentSceneListener);
        }
        LogUtils.debug(tag, "UnityPlayer RemoveOnSceneReadyListener");
    }

    // Listener registered while waiting for the Unity scene; removed again in onStop
    private OnSceneReadyListener currentSceneListener = null;
    /**
     * Each listener runs the role generation of one screen once the scene is ready.
     */
    private OnSceneReadyListener dressSceneListener = () -> onSceneReadyExit();
    /**
     * Kept as fields, not inline lambdas, so the same instance can later be passed to
     * RemoveOnSceneReadyListener.
     */
    private OnSceneReadyListener faceupSceneListener = () -> onSceneReadyFaceup();
    private OnSceneReadyListener makeupSceneListener = () -> onSceneReadyMakeup();
    private OnSceneReadyListener clothesSceneListener = () -> onSceneReadyClothes();
    private OnSceneReadyListener roomSceneListener = () -> onSceneReadyRoom();
    private OnSceneReadyListener petSceneListener = () -> onSceneReadyPet();

    /**
     * Runs on every resume, not only the first one. It selects the Unity server mode from prefs,
     * where an unrecognised type leaves the mode untouched. It then attaches the view and either
     * restores the Unity mode of a screen that is already showing or starts the screen the intent
     * asks for.
     */
    @Override
    public void onResume() {
        super.onResume();
        UnityBridge.Ins().GetUnityPlayer().resume();
        String type = AppPrefs.getInstance().getP2aServerType();
        if (type.equals("xiangxin")) {
            UnityBridge.Ins().SetPTAServerMode(PTAServerMode.xiangxin_0, result -> logPtaModeXiangxin(result));
        } else if (type.equals("kgame")) {
            UnityBridge.Ins().SetPTAServerMode(PTAServerMode.jalvebex_0, result -> logPtaModeKgame(result));
        } else if (type.equals("91")) {
            UnityBridge.Ins().SetPTAServerMode(PTAServerMode.jalvebex_1, result -> logPtaMode91(result));
        }
        // This local showType is the intent's value and shadows the field, which holds the buy
        // overlay's originating screen; the buy branch below reads the field through
        // this.showType.
        int showType = getIntent().getIntExtra("avatar_show_type", 0);
        pendingSubtype = getIntent().getIntExtra("avatar_show_subtype", 0);
        actionType = getIntent().getIntExtra("avatar_action_type", 0);
        if (showType == 2) {
            attachUnityToSmallContainer();
        } else {
            attachUnityToMainContainer();
        }
        // Returning to a screen that is already showing only restores Unity's mode and camera,
        // without regenerating the role or reloading shop data.
        if (faceFragment != null && faceFragment.isVisible()) {
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup, NativeAction.EnterFaceup, null);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        } else if (beautyMakeupFragment != null && beautyMakeupFragment.isVisible()) {
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
        } else if (clothesFragment != null && clothesFragment.isVisible() || roomDecorationFragment != null && roomDecorationFragment.isVisible() || baseFragment != null && baseFragment.isVisible()) {
            UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
        } else if (buyFragment != null && buyFragment.isVisible()) {
            if (this.showType == 3) {
                UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup, NativeAction.EnterFaceup, null);
                UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
            } else {
                UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
                UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Full);
            }
        } else if (showType == 0) {
            // If the scene is ready the role is generated now; otherwise the listener is
            // registered and remembered so onStop can remove it.
            if (UnityBridge.Ins().isSceneReady()) {
                generateDressRole();
            } else {
                UnityBridge.Ins().AddOnSceneReadyListener(dressSceneListener);
                currentSceneListener = dressSceneListener;
            }
        } else if (showType == 3) {
            enterFaceSetting();
        } else if (showType == 4) {
            enterBeautyMakeupSetting();
        } else if (showType == 1) {
            enterClothesSetting();
        } else if (showType == 2) {
            enterRoomDecorationSetting();
        } else if (showType == 5) {
            enterPetSetting();
        } else {
            if (UnityBridge.Ins().isSceneReady()) {
                generateDressRole();
            } else {
                UnityBridge.Ins().AddOnSceneReadyListener(dressSceneListener);
                currentSceneListener = dressSceneListener;
            }
        }
        LogUtils.debug(tag, "UnityPlayer resume");
    }

    private void logPtaModeXiangxin(String json) {
        LogUtils.debug(tag, "SetPTAServerMode1 " + json);
    }

    private void logPtaModeKgame(String json) {
        LogUtils.debug(tag, "SetPTAServerMode2 " + json);
    }

    private void logPtaMode91(String json) {
        LogUtils.debug(tag, "SetPTAServerMode3 " + json);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is detached before the player is paused; onResume attaches it again.
        detachUnityView();
        UnityBridge.Ins().GetUnityPlayer().pause();
        LogUtils.debug(tag, "UnityPlayer pause");
    }

    @Override
    public void onCloseClicked() {
        finishAvatarCenter(actionType);
    }

    /**
     * Each enter* method follows the same pattern: generate the role now if the scene is ready, or
     * else register that screen's listener and record it as currentSceneListener.
     */
    @Override
    public void enterFaceSetting() {
        if (UnityBridge.Ins().isSceneReady()) {
            generateFaceupRole();
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(faceupSceneListener);
            currentSceneListener = faceupSceneListener;
        }
    }

    @Override
    public void enterClothesSetting() {
        if (UnityBridge.Ins().isSceneReady()) {
            generateClothesRole();
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(clothesSceneListener);
            currentSceneListener = clothesSceneListener;
        }
    }

    @Override
    public void enterRoomDecorationSetting() {
        if (UnityBridge.Ins().isSceneReady()) {
            generateRoomRole();
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(roomSceneListener);
            currentSceneListener = roomSceneListener;
        }
    }

    @Override
    public void enterBeautyMakeupSetting() {
        if (UnityBridge.Ins().isSceneReady()) {
            generateMakeupRole();
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(makeupSceneListener);
            currentSceneListener = makeupSceneListener;
        }
    }

    public void enterPetSetting() {
        if (UnityBridge.Ins().isSceneReady()) {
            generatePetRole();
        } else {
            UnityBridge.Ins().AddOnSceneReadyListener(petSceneListener);
            currentSceneListener = petSceneListener;
        }
    }

    /**
     * exitPending is cleared after a successful save; petChanged is set by onPetChanged and
     * cleared by applyPet. onBackPressed reads both.
     */
    private boolean exitPending = false;
    private boolean petChanged = false;

    /**
     * Records eventType in showType so later steps know which screen to restore or remove. It
     * copies the SparseArray values in ascending key order, so keys {4: a, 1: b} become [b, a],
     * and passes them to the overlay as JSON. The screen fragment is hidden, not removed, so it
     * keeps its state; show type 5 has no branch here.
     */
    @Override
    public void showBuyFragment(int eventType, SparseArray<AvatarGriddingOption> optionSparseArray) {
        showType = eventType;
        List<AvatarGriddingOption> list = new ArrayList<>();
        for (int i = 0; i < optionSparseArray.size(); i++) {
            list.add(optionSparseArray.valueAt(i));
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (eventType == 1) {
            if (clothesFragment != null && clothesFragment.isAdded()) fragmentTransaction.hide(clothesFragment);
            // Drops the Unity container's margin to 0 while the overlay covers the clothes screen;
            // hideBuyFragment puts back 218 dp.
            setBottomMargin(0);
        } else if (eventType == 2) {
            if (roomDecorationFragment != null && roomDecorationFragment.isAdded()) {
                fragmentTransaction.hide(roomDecorationFragment);
            }
        } else if (eventType == 3) {
            if (faceFragment != null && faceFragment.isAdded()) fragmentTransaction.hide(faceFragment);
        } else if (eventType == 4) {
            if (beautyMakeupFragment != null && beautyMakeupFragment.isAdded()) fragmentTransaction.hide(beautyMakeupFragment);
        }
        // Any previous overlay is removed in the same transaction that adds the new one, so at
        // most one buy fragment is ever added.
        if (buyFragment != null && buyFragment.isAdded()) {
            fragmentTransaction.remove(buyFragment);
            buyFragment = null;
        }
        buyFragment = AvatarBuyFragment.newInstance(JsonUtils.toJson(list));
        fragmentTransaction
                .add(R.id.fragment_container, buyFragment)
                .show(buyFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * When the save comes from the buy overlay it uses the recorded screen type; otherwise it uses
     * the caller's eventType.
     */
    @Override
    public void saveAvatar(int eventType, boolean closeBuy) {
        if (closeBuy) {
            presenter.saveAvatar(showType, true);
        } else {
            presenter.saveAvatar(eventType, false);
        }
    }

    @Override
    public void usePet(String productId, boolean toActivated) {
        presenter.usePet(productId, toActivated);
    }

    @Override
    public void onBackClicked() {
        finishAvatarCenter(actionType);
    }

    /**
     * Removes the overlay and the screen that opened it in one transaction, logs the purchase, and
     * finishes.
     */
    public void closeAfterPurchase() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (buyFragment != null && buyFragment.isAdded()) fragmentTransaction.remove(buyFragment);
        if (showType == 1) {
            if (clothesFragment != null && clothesFragment.isAdded()) fragmentTransaction.remove(clothesFragment);
        } else if (showType == 2) {
            if (roomDecorationFragment != null && roomDecorationFragment.isAdded()) fragmentTransaction.remove(roomDecorationFragment);
        } else if (showType == 3) {
            if (faceFragment != null && faceFragment.isAdded()) fragmentTransaction.remove(faceFragment);
        } else if (showType == 4) {
            if (beautyMakeupFragment != null && beautyMakeupFragment.isAdded()) fragmentTransaction.remove(beautyMakeupFragment);
        }
        fragmentTransaction.commitNowAllowingStateLoss();
        Analytics.getInstance().getTracker().onEvent("AVATAR_DRESSUP_BUY");
        finishAvatarCenter(actionType);
    }

    private boolean faceupChanged = false;
    /**
     * faceupValues holds the baseline values parsed from Unity; faceupChecked marks which options
     * have been edited since the last reset or refresh.
     */
    private Map<FaceupOption, Float> faceupValues = new HashMap<>();
    private Map<FaceupOption, Boolean> faceupChecked = new HashMap<>();

    /**
     * An option not yet in the map is added as checked. Any edit shows the confirm view and makes
     * a back press prompt.
     */
    @Override
    public void onFaceupChanged(FaceupOption option) {
        faceupChanged = true;
        faceupChecked.put(option, true);
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.VISIBLE);
    }

    private boolean accChanged = false;
    /**
     * Same scheme as faceup: accIds holds the baseline item ID per part from Unity, and accChecked
     * marks which parts were edited.
     */
    private Map<ACCPart, Integer> accIds = new HashMap<>();
    private Map<ACCPart, Boolean> accChecked = new HashMap<>();

    @Override
    public void onAccChanged(ACCPart accPart) {
        accChanged = true;
        accChecked.put(accPart, true);
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.VISIBLE);
    }

    /**
     * Pet edits are tracked only by this flag, with no per-item record. On back press the flag
     * turns the confirm action into applyPet.
     */
    @Override
    public void onPetChanged() {
        petChanged = true;
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.VISIBLE);
    }

    /**
     * Page numbers use the same numbering as show types: 1 clothes, 2 room, 3 face, 4 makeup, 5
     * pet. Any other page is ignored.
     */
    @Override
    public void onShopDataLoaded(int page, AvatarShopListResponse.Data data) {
        switch (page) {
            case 3:
                showFaceFragment(data);
                break;
            case 4:
                showBeautyMakeupFragment(data);
                break;
            case 1:
                showClothesFragment(data);
                break;
            case 2:
                showRoomDecorationFragment(data);
                break;
            case 5:
                showPetFragment(data);
                break;
        }
    }

    @Override
    public void onAvatarSaved(boolean closeBuy, int type) {
        // Only types 1 to 4 are handled, and pet changes go through usePet instead. Every handled
        // type regenerates the role in drive mode, face (3) included. The toast and analytics
        // event fire as soon as regeneration is requested, before its callback runs.
        if (type == 3 || type == 1 || type == 4 || type == 2) {
            UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                    LoginManager.getInstance().getUserInfo().mGender == 0 ? true : false, json -> onSaveRoleGenerated(closeBuy, json));
            Analytics.getInstance().getTracker().onEvent("AVATAR_DRESSUP_SAVE");
            ToastUtils.show(AvatarCenterActivity.this, getString(R.string.avatar_save_success));
        }
    }

    /**
     * After the role is rebuilt it clears all edit state, refreshes the baselines, and then either
     * removes the purchase fragments and finishes (closeBuy) or finishes directly.
     */
    private void onSaveRoleGenerated(boolean closeBuy, String json) {
        UnityBridge.Ins().DoAction(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        resetAccChanges();
        resetFaceupChanges();
        exitPending = false;
        View confirmView = findViewById(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.INVISIBLE);
        refreshRoleData();
        if (closeBuy) {
            closeAfterPurchase();
        } else {
            finishAvatarCenter(actionType);
        }
        hideLoading();
    }

    @Override
    public void onPetUsed(boolean closeBuy, int page, String productId, boolean checked) {
        Analytics.getInstance().getTracker().onEvent("AVATAR_PET_USE");
        EventBus.post(new Envelope(13));
        // The event is posted for every page, but only page 5 continues. A checked pet opens the
        // edit dialog, which renames the pet. Cancelling the dialog, or an unchecked pet, closes
        // the activity.
        if (page == 5) {
            if (checked){
                // The dialog is keyed by productId, and its onConfirm hands the edited object and
                // new name to renamePet. Unlike cancel, confirm does not finish the activity here.
                OptionEditDialog dialog = OptionEditDialog.newInstance(productId);
                dialog.setListener(new OptionEditDialog.EditDialogListener() {
                    @Override
                    public void onConfirm(String editObject, String newContent) {
                        presenter.renamePet(editObject, newContent);
                    }

                    @Override
                    public void onCancel() {
                        finishAvatarCenter(actionType);
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
            }  else {
                finishAvatarCenter(actionType);
            }
        }
    }

    @Override
    public void onBeanNotEnough() {
        // Bean shortage uses type 1 and coin shortage uses type 0; showNotEnoughTips selects the
        // strings and H5 page from this type.
        showNotEnoughTips(1);
    }

    @Override
    public void onCoinNotEnough() {
        showNotEnoughTips(0);
    }

    /**
     * Reverse of showBuyFragment: removes the overlay and shows again the screen fragment recorded
     * in showType, restoring the clothes margin. It is reached from onBackPressed only while the
     * overlay is visible, so buyFragment is set at that point.
     */
    private void hideBuyFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(buyFragment);
        if (showType == 1) {
            if (clothesFragment != null && clothesFragment.isAdded()) fragmentTransaction.show(clothesFragment);
            setBottomMargin(218);
        } else if (showType == 2) {
            if (roomDecorationFragment != null && roomDecorationFragment.isAdded()) fragmentTransaction.show(roomDecorationFragment);
        } else if (showType == 3) {
            if (faceFragment != null && faceFragment.isAdded()) fragmentTransaction.show(faceFragment);
        } else if (showType == 4) {
            if (beautyMakeupFragment != null && beautyMakeupFragment.isAdded()) fragmentTransaction.show(beautyMakeupFragment);
        }
        fragmentTransaction.commitNowAllowingStateLoss();
        buyFragment = null;
    }

    // Margin is given in dp and converted to pixels
    private void setBottomMargin(int margin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rlUnityContainer.getLayoutParams();
        // For example, 218 dp at density 2.75 gives 599.5, which the int cast truncates to 599 px.
        int pixel = (int) (getResources().getDisplayMetrics().density * margin);
        lp.bottomMargin = pixel;
        rlUnityContainer.setLayoutParams(lp);
    }

    private void showNotEnoughTips(final int type) {
        // Returns without a dialog when context is not a FragmentActivity.
        if (!(context instanceof FragmentActivity)) return;
        OptionTipsInfo info = new OptionTipsInfo();
        // Type 0 uses the coin strings; any other type uses the bean strings.
        info.setContent(type == 0 ? getResources().getString(R.string.tip_cs_bi_not_enough) : getResources().getString(R.string.tip_cs_dou_not_enough));
        info.setYesText(type == 0 ? getResources().getString(R.string.tip_to_get_cs_bi) : getResources().getString(R.string.tip_to_get_cs_dou));
        info.setNoText(getResources().getString(R.string.dialog_tip_cancel));

        OptionTipsDialog dialog = new OptionTipsDialog();
        dialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                if (type == 0) {
                    // The H5 page index follows the same type: 5 for type 0, 4 otherwise, both
                    // titled with the my_account string.
                    ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(5), getResources().getString(R.string.my_account));
                } else {
                    ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(4), getResources().getString(R.string.my_account));
                }
            }

            @Override
            public void onNo() {

            }
        });
        Bundle bundle = new Bundle();
        // putSerializable takes a Serializable, so OptionTipsInfo must implement it for the dialog
        // to receive its content through the arguments Bundle.
        bundle.putSerializable("optiontipsinfo", info);
        dialog.setArguments(bundle);
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
    }
}

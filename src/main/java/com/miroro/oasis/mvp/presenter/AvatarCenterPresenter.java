/*
 * Loads avatar shop pages, uses and renames pets, and saves the user's 3D avatar through a chain
 * of calls. Each loaded shop page adds entries to resourceIdMap. Saving later reads that map to
 * turn the accessories Unity reports into shop item ids, so an accessory is only sent if its shop
 * page was loaded earlier. The save runs saveAvatar, GetRoleData, fetchAvatarProps (GetAllACC),
 * generateHeadPortrait and then uploadAvatarFiles, which uploads the role file, then the portrait,
 * then calls useAdornment and finally RoleSave. Each step is started from the previous step's
 * callback.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Empty;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarPetUseResponse;
import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.AvatarShopContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateHeadPortraitDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetRoleDataMsgBack;
import com.jalvebex.unity3d.unity.UnityBridgeTool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Drives saving the 3D avatar as a chain of Unity callbacks and uploads. Each step starts only
 * from the previous step's success, and every failure branch hides the loading view that
 * saveAvatar showed.
 */
public class AvatarCenterPresenter extends AvatarShopContract.Presenter {

    // Unity resource id ("<part>_<id>") -> shop item id
    private Map<String, Integer> resourceIdMap = new HashMap<>();

    @Override
    public void loadShopPage(final int page) {
        // Requests one page of the adornment store. A response that parses with non-null data is
        // indexed and then passed to the view with its page number. Anything else is handed to
        // onError with code 0.
        MyHttpManager.getInstance().getAdornmentStore(page,new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                AvatarShopListResponse shopListResponse = JsonUtils.fromJson(res, AvatarShopListResponse.class);
                if (shopListResponse!=null&&shopListResponse.getData()!=null){
                    // The map is filled before the view is told, so a save started from the view
                    // already sees this page's items. Entries build up across pages and are not
                    // cleared here.
                    indexShopItems(shopListResponse.getData().getStore());

                    view.onShopDataLoaded(page, shopListResponse.getData());
                }else {
                    onError(0,"解析数据数据出错");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void saveAvatar(int page, boolean wantOn) {
        // The loading view stays up until a later step in the chain hides it. The page value is
        // passed on and becomes the role parameter of fetchAvatarProps and generateHeadPortrait.
        view.showLoading();
        UnityBridge.Ins().GetRoleData(LoginManager.getInstance().getUserInfo().mUserID, (result) -> onRoleDataReturn(page,wantOn, result));
    }

    private void onRoleDataReturn(int page,boolean wantOn, String json) {
        // back.path is the role data file that uploadAvatarFiles later uploads as "data".
        GetRoleDataMsgBack back = JsonUtils.fromJsonSafe(json, GetRoleDataMsgBack.class);
        if (!back.success) {
            ToastUtils.showRes(view.getContext(), R.string.avatar_save_failed);
            view.hideLoading();
            LogUtils.error("AvatarCenterPresenterImpl", "GetRoleData error");
            return;
        }

        fetchAvatarProps(back.path, page, wantOn);
    }

    @Override
    public void usePet(final String definiteId, final boolean choose) {
        // On success the cached user's pet list is replaced by the server's list and the user info
        // is saved before the view is told. The view call passes false and 5 along with the pet id
        // and choose flag.
        MyHttpManager.getInstance().usePet(definiteId,new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                AvatarPetUseResponse petUseResponse = JsonUtils.fromJsonSafe(res, AvatarPetUseResponse.class);
                LoginManager.getInstance().getUserInfo().mUserAdorn.setUserPetList(petUseResponse.getData().getUserPetList());
                AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
                view.onPetUsed(false,5,definiteId,choose);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void renamePet(String definiteId, String avatarName) {
        // Sends definiteId and avatarName through renamePet. Success tells the view the pet changed;
        // failure only toasts.
        MyHttpManager.getInstance().renamePet(definiteId,avatarName,new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                view.onPetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    /**
     * Gets every accessory Unity has on the user and keeps only those whose category type equals
     * role. Each kept accessory is matched to a shop id through resourceIdMap, and the ids are
     * joined with commas.
     */
    private void fetchAvatarProps(final String path, final int role, final boolean wearOn) {
        BSGeneratorMode mode;
        // Role 3 selects the XiangxinFacepup generator and any other role selects
        // XiangxinFacedrive. generateHeadPortrait uses the same rule.
        if (role == 3) {
            mode = BSGeneratorMode.XiangxinFacepup;
        } else {
            mode = BSGeneratorMode.XiangxinFacedrive;
        }

        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, mode, new onFuncReturn() {
            @Override
            public void onReturn(String json) {
                LogUtils.debug("AvatarCenterPresenterImpl", "requestAvatarPropUse json="+json);
                GetAllACCDataBack back = JsonUtils.fromJson(json, GetAllACCDataBack.class);
                if (back!=null && back.success) {
                    StringBuilder ids = new StringBuilder();
                    for (int k=0;k<back.accs.length;k++) {
                        ACCPart bodyPart = back.accs[k].partType;
                        int oid = back.accs[k].ID;
                        int category = AvatarPartMapper.getCategoryType(AvatarPartMapper.toCategoryId(bodyPart));
                        if (role == category) {
                            String partName = UnityBridgeTool.GetBodyPartName(bodyPart);
                            // Builds the same "<part>_<id>" key that indexShopItems stored, for
                            // example part name p and ID 12 give "p_12". Accessories with no
                            // matching shop entry are skipped.
                            String resourceId = partName + "_" + oid;
                            if (resourceIdMap.containsKey(resourceId)) {
                                Integer offerId = resourceIdMap.get(resourceId);
                                ids.append(offerId).append(",");
                            }
                        }
                    }
                    String propsIds = ids.toString();
                    // Every append ends with a comma, so a comma is present exactly when at least
                    // one id was added. For example "305,411," becomes "305,411". With no matches
                    // the string stays "".
                    if (propsIds.contains(",")) {
                        propsIds = propsIds.substring(0, propsIds.length()-1);
                    }
                    // The chain continues even when propsIds is empty.
                    generateHeadPortrait(path, role, propsIds, wearOn);
                }else {
                    ToastUtils.showRes(view.getContext(), R.string.avatar_save_failed);
                    view.hideLoading();
                    LogUtils.error("AvatarCenterPresenterImpl", "GetAllACC error");
                }
            }
        });
    }

    private void generateHeadPortrait(final String faceupPath, final int role, final String propIds, final boolean wearOn) {
        BSGeneratorMode mode;
        if (role == 3) {
            mode = BSGeneratorMode.XiangxinFacepup;
        } else {
            mode = BSGeneratorMode.XiangxinFacedrive;
        }

        // Requests a 1024 by 1024 head portrait. The JSON result goes straight into
        // uploadAvatarFiles along with the role file path.
        UnityBridge.Ins().GenerateHeadPortrait(LoginManager.getInstance().getUserInfo().mUserID, mode, 1024, 1024,
                (json) -> uploadAvatarFiles(faceupPath, role, propIds, wearOn, json));
    }

    private void uploadAvatarFiles(String faceupPath, final int role, final String propIds, final boolean wearOn, String json) {
        // Single-element arrays let the anonymous callbacks store the uploaded file ids. Both are
        // read only inside the innermost success callback, after each has been set.
        final long[] faceupId = { 0 };
        final long[] avatarId = { 0 };
        GenerateHeadPortraitDataBack back = JsonUtils.fromJson(json, GenerateHeadPortraitDataBack.class);
        final String avatarPath = back == null ? null : back.portraitPath;
        // The chain stops here when AppUtils.isNullOrNullString flags either the portrait path or
        // the role data path, including when the result JSON did not parse.
        if (AppUtils.isNullOrNullString(avatarPath) || AppUtils.isNullOrNullString(faceupPath)) {
            view.hideLoading();
            ToastUtils.showRes(view.getContext(), R.string.avatar_save_failed);
            LogUtils.error("AvatarCenterPresenterImpl", "GenerateHeadPortrait error");
            return;
        }

        final UploadComponent uploader = Router.getInstance().getComponent(UploadComponent.class);
        // The role data file is uploaded first, with type 7 and extension "data". The portrait
        // upload starts only from its success, so useAdornment always receives both file ids.
        uploader.uploadFile(7, "data", new File(faceupPath), new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {
                //Nothing to do
            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                faceupId[0] = result.fileId;
                LogUtils.debug("AvatarCenterPresenterImpl", "upload faceup OK!!!");
                //上传头像负责更新界面
                uploader.uploadFile(7, "jpg", new File(avatarPath), new UploadComponent.UploadCallback() {
                    @Override
                    public void onStart() {
                        //Nothing to do
                    }

                    @Override
                    public void onSuccess(UploadComponent.UploadResult result) {
                        avatarId[0] = result.fileId;
                        LogUtils.debug("AvatarCenterPresenterImpl", "upload avatar OK!!!");
                        // Sends both file ids, the role and the comma-separated shop ids to the
                        // server. Error codes 3 and 4 from this call are handled in onFailure
                        // below.
                        MyHttpManager.getInstance().useAdornment(faceupId[0],avatarId[0],role,propIds,new ApiResponseHandler(AvatarCenterPresenter.this) {
                            @Override
                            public void onSuccess(String res, JSONObject object) {
                                LogUtils.debug("AvatarCenterPresenterImpl", "save 3Davatar OK!!!");
                                //保存3D形象
                                UnityBridge.Ins().RoleSave(LoginManager.getInstance().getUserInfo().mUserID, (json) -> {
                                    LogUtils.debug("AvatarCenterPresenterImpl", "RoleSave:" + json);
                                    RxExecutor.post(AvatarCenterPresenter.this.disposables, EventThread.MAIN_THREAD, () -> {
                                        view.hideLoading();
                                        view.onAvatarSaved(wearOn, role);
                                    });
                                });
                                // Coin and point are written to AppPrefs only when they are
                                // non-empty. The Empty event is posted whenever a data object is
                                // present, even if neither value changed.
                                JSONObject jo = object.optJSONObject("data");
                                if (jo != null) {
                                    String coin = jo.optString("coin");
                                    String point = jo.optString("point");
                                    if (!TextUtils.isEmpty(coin)) {
                                        AppPrefs.getInstance().setCsBi(coin,null);
                                    }
                                    if (!TextUtils.isEmpty(point)) {
                                        AppPrefs.getInstance().setCsDou(point,null);
                                    }
                                    EventBus.post(new Empty());
                                }

                                //正在使用的为当前头像则更新头像
                                if (LoginManager.getInstance().getUserInfo().mUserAdorn.isDisplay()) {
                                    // result here is the portrait upload's result from the
                                    // enclosing callback, so the new portrait URL becomes the
                                    // user's avatar. The cached user and chat session are updated
                                    // only while the adornment is displayed.
                                    LoginManager.getInstance().getUserInfo().mAvatar = result.url;
                                    LoginManager.getInstance().getUserInfo().mUserAdorn.setAvatar(result.url);
                                    ChatSessionManager.getInstance().setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
                                    AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
                                }

                                //更新头像
                                EventBus.post(new Envelope(4, result.url));
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                view.hideLoading();
                                // Code 3 goes to the coin shortage callback, code 4 to the bean
                                // shortage callback, and any other code shows the server message.
                                if (errorCode == 3) {
                                    view.onCoinNotEnough();
                                }else {
                                    if (errorCode==4){
                                        view.onBeanNotEnough();
                                    }else {
                                        ToastUtils.show(view.getContext(), errorMsg);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                        // A failed portrait upload ends the chain after the role file was already
                        // uploaded. No useAdornment call is made.
                        view.hideLoading();
                        ToastUtils.showRes(view.getContext(), R.string.check_network);
                        LogUtils.error("AvatarCenterPresenterImpl", "upload avatar error");
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                view.hideLoading();
                ToastUtils.showRes(view.getContext(), R.string.check_network);
                LogUtils.error("AvatarCenterPresenterImpl", "upload role data error");
            }
        });
    }

    /**
     * Maps each option's extra-config resource id to its shop id, across every category of a page.
     * A resource id seen again overwrites the earlier entry.
     */
    private void indexShopItems(List<AvatarShopListResponse.ShopListCategoryItem> items) {
        for (AvatarShopListResponse.ShopListCategoryItem item : items) {
            for (AvatarGriddingOption part : item.getItems()) {
                resourceIdMap.put(part.getExtraConfig().getResourceId(), part.getId());
            }
        }
    }
}

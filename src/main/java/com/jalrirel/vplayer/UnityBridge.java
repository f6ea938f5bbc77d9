/*
 * Acts as the single go-between for Android code and a Unity player. Each public command method
 * fills a message object, and a SendMsg2Unity overload stamps it with a funcID, turns it into JSON
 * and posts it to the Unity object "Global" through UnityPlayer.UnitySendMessage. Calls that take
 * a callback also store the JSON and callback in nativeMsgMap under that ID, and FunctionReturn
 * later matches Unity's reply to it on the main thread. The static methods are entry points for
 * Unity: reply routing, scene readiness, clicks, face tracking data and render hooks, and each
 * reaches the one instance through Ins(). Init has to run before the path getters and commands,
 * because it sets the static base paths and creates the UnityPlayer. StartLive and StartRecord
 * place a LiveRecorder in mAVHelper, which PrepareRender, StartRender, OfferFrame and StopRender
 * then drive.
 */
package com.jalrirel.vplayer;

import android.app.Activity;
import android.content.Context;

import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.AppUtils;
import com.jalvebex.miroro.media.LiveRecorder;
import com.jalvebex.miroro.media.audio.AudioConfig;
import com.jalvebex.miroro.media.live.LiveCallback;
import com.jalvebex.miroro.media.muxer.MuxerCallback;
import com.jalvebex.miroro.media.video.VideoProfile;
import com.jalvebex.unity3d.camera.Mp4Encoder;
import com.jalvebex.unity3d.unity.Interface.IUnityDataProvider;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Common.ColorConfigData;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Common.OneNativeMassage;
import com.jalvebex.unity3d.unity.Model.Common.OneSetACCsData;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.PTAServerMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.ACCSetData;
import com.jalvebex.unity3d.unity.Model.Massage.ActionData;
import com.jalvebex.unity3d.unity.Model.Massage.ApplyAnimationMsg;
import com.jalvebex.unity3d.unity.Model.Massage.CameraShotcutData;
import com.jalvebex.unity3d.unity.Model.Massage.CreateAnimationGIFMsg;
import com.jalvebex.unity3d.unity.Model.Massage.DestoryRoleData;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupGetAllData;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupGetData;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupSetData;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateHeadPortraitData;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateRoleData;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCData;
import com.jalvebex.unity3d.unity.Model.Massage.GetColorConfigData;
import com.jalvebex.unity3d.unity.Model.Massage.GetDefaultACCData;
import com.jalvebex.unity3d.unity.Model.Massage.GetRoleDataMsg;
import com.jalvebex.unity3d.unity.Model.Massage.MirrorSetData;
import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;
import com.jalvebex.unity3d.unity.Model.Massage.NativeMassageBack;
import com.jalvebex.unity3d.unity.Model.Massage.OnClickUnity.OnClickPetMsg;
import com.jalvebex.unity3d.unity.Model.Massage.OnClickUnity.OnClickUnityMsg;
import com.jalvebex.unity3d.unity.Model.Massage.Pet.ApplyPetMsg;
import com.jalvebex.unity3d.unity.Model.Massage.PlayVideoData;
import com.jalvebex.unity3d.unity.Model.Massage.RecordCamData;
import com.jalvebex.unity3d.unity.Model.Massage.ResetRoleStateData;
import com.jalvebex.unity3d.unity.Model.Massage.RoleOP.EnableClickMsg;
import com.jalvebex.unity3d.unity.Model.Massage.RoleOP.EnableDragMsg;
import com.jalvebex.unity3d.unity.Model.Massage.RoleSaveData;
import com.jalvebex.unity3d.unity.Model.Massage.ScalableMode.ExitScalableModeMsg;
import com.jalvebex.unity3d.unity.Model.Massage.ScalableMode.StartScalableModeMsg;
import com.jalvebex.unity3d.unity.Model.Massage.ServerModeSetData;
import com.jalvebex.unity3d.unity.Model.Massage.SetACCsData;
import com.jalvebex.unity3d.unity.Model.Massage.StopRecordCamData;
import com.jalvebex.unity3d.unity.Model.Massage.SwichRoleVisibleData;
import com.jalvebex.unity3d.unity.Model.Massage.TPT.StartTPTMsg;
import com.jalvebex.unity3d.unity.Model.Massage.ToogleCamPoseData;
import com.jalvebex.unity3d.unity.Model.Massage.ToogleFaceTrackData;
import com.jalvebex.unity3d.unity.UnityBridgeTool;
import com.jalvebex.unity3d.unity.UnityCameraRecord;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * 与unity交互的中心类
 * 
 * 单例模式
 */
public class UnityBridge {
    private static final String TAG = "UnityBridge";
    /**
     * Every outbound UnitySendMessage call is addressed to this object name, so it must match the
     * receiving GameObject in the loaded scene, or no command is delivered.
     */
    private static final String UnityOBJ = "Global";

    /**
     * U3DSendRecordData reads this on every frame: while true it creates and feeds mp4Encoder, and
     * once false the next frame closes the encoder and clears it.
     */
    public static boolean mp4Enable = false; // 开启MP4录制标识
    public static boolean logEnable = true;
    /**
     * Static, so one encoder is shared by all callers; it is created lazily at the size stored by
     * U3DStartRecordCamera.
     */
    public static Mp4Encoder mp4Encoder;

    /**
     * Recording size set by U3DStartRecordCamera and used only when the encoder is created; it
     * stays 0 until Unity has called that method.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Counter behind GetOnlyIndex; because it is incremented before use, the first funcID issued
     * is "2".
     */
    private volatile int _funCallIndex = 1;
    /**
     * Set to true by SceneReady once the "main" scene reports in; isSceneReady exposes it.
     */
    private volatile boolean unityLoadFinished = false;
    /**
     * Updated only from the StartTPT and ExitTPT reply handlers, and only when the reply reports
     * success, so it lags the request until Unity answers.
     */
    private boolean isInTPTMode;//是否进入TPT模式

    private UnityPlayer unityPlayer;
    private Context unityContext;
    private IUnityDataProvider unityDataProvider = null;
    /**
     * Pending calls keyed by funcID; synchronized because senders write to it while FunctionReturn
     * reads and removes entries from Unity's calling thread and from the main thread.
     */
    private Map<String, OneNativeMassage> nativeMsgMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Copy-on-write, so SceneReady can iterate the listeners while others are added or removed,
     * without a ConcurrentModificationException.
     */
    private List<OnSceneReadyListener> mListeners = new CopyOnWriteArrayList<>();
    // 特效相对路径 -> optionId
    private Map<String, String> mPetIdMap = new HashMap<>();

    /**
     * Set by Init from AppUtils.getAppFilesPath and used only to build the two base paths below.
     */
    private static String externalFilesDir;
    /**
     * Replaced by each StartLive or StartRecord call; the static render hooks act on whichever
     * recorder is current and do nothing while it is null.
     */
    private LiveRecorder mAVHelper;
    private ColorConfigData colorConfigData;

    // 配置数据目录 /U3D/ConfigData/
    private static String BaseConfigPath;
    // 资源目录 /U3D/Resources/
    private static String BaseResourcePath;

    /**
     * Set through SetDownloadActionDelegate; OnClickUnity calls it when a pet click maps to a
     * known optionId.
     */
    private DownloadActionCallback mDownloadActionDelegate;

    public final static String PREFERENCES_FILE_UNITY3D				= "UNITY3D";
    // 是否已经初始化过资源文件
    public final static String PREFERENCES_KEY_U3D_ASSETS_INITED	= "U3D_ASSETS_INITED";
    /**
     * 单例
     */
    private static volatile UnityBridge _unityBriidge;

    /**
     * 获取单例
     */
    public static UnityBridge Ins()
    {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two threads that both saw null from building two instances. The
        // volatile field makes the finished object visible to other threads.
        if (_unityBriidge == null)
        {
            synchronized (UnityBridge.class)
            {
                if (_unityBriidge == null)
                {
                    _unityBriidge = new UnityBridge();
                }
            }
        }
        return _unityBriidge;
    }


    private UnityBridge() {
    }

    /**
     * 初始化路径、数据提供者和unity播放器
     */
    public static void Init(Context unityContext, IUnityDataProvider unityDataProvider)
    {
        // The base paths are static, so they serve every caller of the singleton. Until Init runs
        // they are null, and the string concatenation in the path getters then produces paths
        // beginning with "null".
        externalFilesDir = AppUtils.getAppFilesPath(unityContext);
        BaseConfigPath 	  = externalFilesDir +  "/U3D/ConfigData/";
        BaseResourcePath  = externalFilesDir + "/U3D/Resources/";
        UnityBridge.Ins().unityContext = unityContext;
        UnityBridge.Ins().unityDataProvider = unityDataProvider;
        // Creates the player that GetUnityPlayer returns and Uninit later quits.
        UnityBridge.Ins().unityPlayer = new UnityPlayer(unityContext);

    }
    public static void SetCurrentActivity(Activity act){
    	// Only makes sure the singleton exists; the activity itself goes into UnityPlayer's static
    	// currentActivity field.
    	UnityBridge.Ins();
    	UnityPlayer.currentActivity = act;
    }
    public static void Uninit()
    {
        // The null check lets Uninit run safely even when Init was never called.
        if(UnityBridge.Ins().unityPlayer != null)
            UnityBridge.Ins().unityPlayer.quit();
    }

    /**
     * 设置数据提供者
     */
    public static void setUnityDataProvider(IUnityDataProvider provider) {
        UnityBridge.Ins().unityDataProvider = provider;
    }

    /**
     * SceneReady notifies listeners only at the moment "main" becomes ready, so a listener added
     * after that is never called; check isSceneReady first.
     */
    public void AddOnSceneReadyListener(OnSceneReadyListener l){ mListeners.add(l); }
    public void RemoveOnSceneReadyListener(OnSceneReadyListener l){ mListeners.remove(l); }

    // 获取配置文件目录
    public String GetConfigPath(String roleID)
    {
        // Per-role folder under the config base. For example, with base "<files>/U3D/ConfigData/"
        // and roleID "r1", the result is "<files>/U3D/ConfigData/r1/".
        return BaseConfigPath + roleID + "/";
    }

    // 获取角色包路径
    public String GetBundlePath(String roleID)
    {
        // Same per-role folder as GetConfigPath(roleID), with a fixed bundle file name appended.
        return BaseConfigPath + roleID + "/xiangxin.bundle";
    }

    // 获取面捕数据路径
    public String GetFaceupPath(String roleID)
    {
        return BaseConfigPath + roleID + "/role.data";
    }

    // 获取有关形象的配置路径
    public String GetConfigPath()
    {
        return BaseConfigPath;
    }

    // 获取基础路径
    public String GetResourcePath()
    {
        return BaseResourcePath;
    }

    // 获取配置件的路径  其中part是配置件的分类 index是某一个件的具体id
    public String GetResourcePath(ACCPart part, int index)
    {
        // The folder and file prefix both come from the lower-cased enum name. A part named X with
        // index 3 gives BaseResourcePath + "/x/x_3.u3d", and because the base already ends in "/",
        // the path contains "//" after Resources.
        String cate = part.toString().toLowerCase();
        // 根据分类的配置件放在不同的文件夹下
        String ret;
        // Body, EyeL, EyeR, Head and Tooth have no indexed resource file and return null, so
        // callers must handle a null path for these parts.
        switch (part)
        {
            case Body:
            case EyeL:
            case EyeR:
            case Head:
            case Tooth:
                ret = null;
                break;
            default:
                ret = String.format("%s/%s/%s_%s.u3d", BaseResourcePath, cate, cate, index);
        }
        return ret;
    }

    //获取播放器
    public UnityPlayer GetUnityPlayer() {
        return UnityBridge.Ins().unityPlayer;
    }

    //获取是否场景初始化完成
    public boolean isSceneReady() {
        return UnityBridge.Ins().unityLoadFinished;
    }

    //设置PTA服务模式
    public void SetPTAServerMode(PTAServerMode serverMode, onFuncReturn ofr) {
        ServerModeSetData msg = new ServerModeSetData();
        msg.serverMode = serverMode;
        SendMsg2Unity("SetPTAServerMode", msg, ofr);
    }
    /************************** 角色数据操作的方法开始 ************************/
    //生成一个模型
    public void GenerateRole(String roleID, BSGeneratorMode mode, onFuncReturn ofr) {
        // Overloads that omit arguments pass these defaults: isMale true, not a preload, empty
        // package, zero portrait size (so no portrait) and no wait for full init.
        GenerateRole(roleID, mode, true, false, "", 0, 0,false, ofr );
    }

    //生成一个模型
    public void GenerateRole(String roleID, BSGeneratorMode mode,boolean isMale, onFuncReturn ofr) {
        GenerateRole(roleID, mode, isMale, false, "", 0, 0,false, ofr);
    }
    //生成一个模型
    public void GenerateRole(String roleID, BSGeneratorMode mode,boolean isMale, boolean waitForFullInit, onFuncReturn ofr) {
        GenerateRole(roleID, mode, isMale, false, "", 0, 0,waitForFullInit, ofr);
    }
    //生成一个模型
    public void GenerateRole(String roleID, BSGeneratorMode mode,boolean isMale, String rolePackage, onFuncReturn ofr) {
        GenerateRole(roleID, mode, isMale, false, rolePackage, 0, 0,false, ofr);
    }

    /** (利用缓存)预加载一个模型*/
    public void PreloadRole(String roleID, BSGeneratorMode mode, onFuncReturn ofr) {
        // Preloading is the same GenerateRole call with isPreload set to true and every other
        // default unchanged.
        GenerateRole(roleID, mode, true, true, "", 0, 0,false, ofr );
    }

    /** (利用缓存)预加载一个模型*/
    public void PreloadRole(String roleID, BSGeneratorMode mode,boolean isMale, onFuncReturn ofr) {
        GenerateRole(roleID, mode, isMale, true, "", 0, 0,false, ofr );
    }

    //生成模型并返回照片
    public void GenerateRoleAndPortrait(String roleID, BSGeneratorMode mode,boolean isMale, int portraitWidth, int portraitHeight, onFuncReturn ofr) {
        // A positive width and height is what switches needPortrait on for these overloads.
        GenerateRole(roleID, mode, isMale, false,"", portraitWidth, portraitHeight,false, ofr );
    }
    //生成模型并返回照片
    public void GenerateRoleAndPortrait(String roleID, BSGeneratorMode mode,boolean isMale, String rolePackage, int portraitWidth, int portraitHeight, onFuncReturn ofr) {
        GenerateRole(roleID, mode, isMale, false, rolePackage, portraitWidth, portraitHeight,false, ofr);
    }

    /**
     * Every GenerateRole and PreloadRole overload ends here. This method builds the full message
     * with the tracker type fixed to XiangxinOfAndroid and both reset flags off.
     */
    public void GenerateRole(String roleID, BSGeneratorMode mode,boolean isMale, boolean isPreload, String rolePackage, int portraitWidth, int portraitHeight,boolean waitForFullInit, onFuncReturn ofr) {
        GenerateRoleData msg = new GenerateRoleData();
        msg.trackerType = FaceTrackerType.XiangxinOfAndroid;
        msg.roleID = roleID;
        msg.mode = mode;
        msg.isMale = isMale;
        msg.isPreload = isPreload;
        msg.resetAll = false;
        msg.rebuildFaceupBundle = false;
        // The bundle rebuild flag follows AppUtils.isNullOrNullString(rolePackage), and the same
        // string is sent as bundlePath.
        msg.rebuildRoleBundle = !AppUtils.isNullOrNullString(rolePackage);
        // Both sides must be positive. For example, 256 by 0 gives needPortrait false, yet width
        // 256 is still sent.
        msg.needPortrait = (portraitWidth > 0 && portraitHeight > 0);
        msg.portraitWidth = portraitWidth;
        msg.portraitHeight = portraitHeight;
        msg.bundlePath = rolePackage;
        msg.waitForFullInit = waitForFullInit;
        SendMsg2Unity("GenerateRole", msg, ofr);
    }

    public void ClearGenerateRoleCache(){
        // Sent without a callback, so it carries funcID "-1" and no reply is tracked.
        SendMsg2Unity("ClearGenerateRoleCache", new NativeMassage());
    }

    //显式一个模型
    public void ShowRole(String roleID, BSGeneratorMode mode, onFuncReturn ofr) {
        SwichRoleVisibleData msg = new SwichRoleVisibleData();
        msg.roleID = roleID;
        // ShowRole sends the generator mode, while HideRole sends only the roleID.
        msg.mode = mode;
        SendMsg2Unity("ShowRole", msg, ofr);
    }

    //隐藏一个模型
    public void HideRole(String roleID, onFuncReturn ofr) {
        SwichRoleVisibleData msg = new SwichRoleVisibleData();
        msg.roleID = roleID;
        SendMsg2Unity("HideRole", msg, ofr);
    }

    //隐藏全部
    public void HideAllRole(onFuncReturn ofr) {
        SendMsg2Unity("HideAllRole", new NativeMassage(), ofr);
    }

    //销毁一个模型（从U3D的内存中删除）
    public void DestoryRole(String roleID) {
        DestoryRoleData msg = new DestoryRoleData();
        msg.roleID = roleID;
        // DestoryRole and DestoryAllRole share the same Unity method; the destoryAllRole flag
        // chooses between them, and the all-roles message leaves roleID unset.
        msg.destoryAllRole = false;
        SendMsg2Unity("DestoryRole", msg);
    }

    //销毁全部模型（从U3D的内存中删除）
    public void DestoryAllRole() {
        DestoryRoleData msg = new DestoryRoleData();
        msg.destoryAllRole = true;
        SendMsg2Unity("DestoryRole", msg);
    }
    //开启人脸捕捉
    public void ToogleFaceTrack(String roleID, FaceTrackerType type, boolean enable, onFuncReturn ofr) {
        // The single enable flag is copied into all four switches: overall, face, head and eyes.
        ToogleFaceTrack(roleID, type, enable, enable,enable,enable, ofr);
    }
    //开启人脸捕捉
    public void ToogleFaceTrack(String roleID, FaceTrackerType trackerType,boolean enableTrack, boolean enableFaceTrack,boolean enableHeadTrack,boolean enableEyesTrack, onFuncReturn ofr) {
        Log("人脸驱动" + enableTrack + " " + enableFaceTrack + " " + enableHeadTrack + " " + enableEyesTrack);
        ToogleFaceTrackData msg = new ToogleFaceTrackData();
        msg.roleID = roleID;
        // This flag is the only difference from ToogleFaceTrackOfLive, which sets it to true; both
        // send the same "ToogleFaceTrack" method.
        msg.isLiveTacke = false;
        msg.trackerType = trackerType;
        msg.effectAll = false;
        msg.enableTrack = enableTrack;
        msg.enableFaceTrack = enableFaceTrack;
        msg.enableHeadTrack = enableHeadTrack;
        msg.enableEyesTrack = enableEyesTrack;
        SendMsg2Unity("ToogleFaceTrack", msg, ofr);
    }

    //开启人脸捕捉
    public void ToogleFaceTrackOfLive(String roleID, FaceTrackerType type, boolean enable, onFuncReturn ofr) {
        ToogleFaceTrackOfLive(roleID, type, enable, enable,enable,enable, ofr);
    }

    //开启人脸捕捉
    public void ToogleFaceTrackOfLive(String roleID, FaceTrackerType trackerType,boolean enableTrack, boolean enableFaceTrack,boolean enableHeadTrack,boolean enableEyesTrack, onFuncReturn ofr) {
        Log("人脸驱动" + enableTrack + " " + enableFaceTrack + " " + enableHeadTrack + " " + enableEyesTrack);
        ToogleFaceTrackData msg = new ToogleFaceTrackData();
        msg.roleID = roleID;
        msg.isLiveTacke = true;
        msg.trackerType = trackerType;
        msg.effectAll = false;
        msg.enableTrack = enableTrack;
        msg.enableFaceTrack = enableFaceTrack;
        msg.enableHeadTrack = enableHeadTrack;
        msg.enableEyesTrack = enableEyesTrack;
        SendMsg2Unity("ToogleFaceTrack", msg, ofr);
    }

    //生成一个模型的图像
    public void GenerateHeadPortrait(String roleID, BSGeneratorMode mode, int portraitWidth, int portraitHeight, onFuncReturn ofr)
    {
        GenerateHeadPortraitData msg = new GenerateHeadPortraitData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.portraitHeight = portraitHeight;
        msg.portraitWidth = portraitWidth;
        SendMsg2Unity("GenerateHeadPortrait", msg, ofr);
    }
    /*************************** 角色数据操作的方法结束 ***************************/

    /************************** 角色面捕的方法开始 ***************************/

    // 应用面捕模型
    public void ApplyFaceupData(String roleID, FaceupOption faceupOption, float valueData) {
        FaceupSetData msg = new FaceupSetData();
        msg.roleID = roleID;
        // This overload fixes the mode to XiangxinFacepup. Like the other ApplyFaceupData, it
        // sends no callback, so the call gets funcID "-1" and any reply is dropped.
        msg.mode = BSGeneratorMode.XiangxinFacepup;
        msg.faceupOption = faceupOption;
        msg.valueData = valueData;
        SendMsg2Unity("ApplyFaceupData", msg);
    }

    // 应用面捕模型
    public void ApplyFaceupData(String roleID, BSGeneratorMode mode, FaceupOption faceupOption, float valueData) {
        FaceupSetData msg = new FaceupSetData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.faceupOption = faceupOption;
        msg.valueData = valueData;
        SendMsg2Unity("ApplyFaceupData", msg);
    }
    public void GetAllFaceupData(String roleID, onFuncReturn ofr) {
        FaceupGetAllData msg = new FaceupGetAllData();
        msg.roleID = roleID;
        // The role's face data is requested with the mode fixed to XiangxinFacepup, the same
        // default that ApplyFaceupData uses.
        msg.mode = BSGeneratorMode.XiangxinFacepup;
        SendMsg2Unity("GetAllFaceupData", msg, ofr);
    }
    public void GetFaceupData(String roleID, FaceupOption faceupOption, onFuncReturn ofr) {
        FaceupGetData msg = new FaceupGetData();
        msg.roleID = roleID;
        msg.mode = BSGeneratorMode.XiangxinFacepup;
        msg.faceupOption = faceupOption;
        SendMsg2Unity("GetFaceupData", msg, ofr);
    }
    public void GetFaceupData(String roleID, BSGeneratorMode mode, FaceupOption faceupOption, onFuncReturn ofr) {
        FaceupGetData msg = new FaceupGetData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.faceupOption = faceupOption;
        SendMsg2Unity("GetFaceupData", msg, ofr);
    }
    /*************************** 角色面捕的方法结束 ***************************/
    /*************************** 角色饰品的方法开始 ***************************/
    // 应用衣服道具
    public void ApplyACC(String roleID, BSGeneratorMode mode, ACCPart partType, Integer id, onFuncReturn ofr) {
        ACCSetData msg = new ACCSetData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.partType = partType;
        msg.ID = id;
        SendMsg2Unity("ApplyACC", msg, ofr);
    }
    // 应用多个饰品
    public void ApplyACCs(String roleID, BSGeneratorMode mode, OneSetACCsData[] data, onFuncReturn ofr) {
        SetACCsData msg = new SetACCsData();
        msg.roleID = roleID;
        msg.mode = mode;
        // The caller's array goes into the message as is, and is serialized when SendMsg2Unity
        // builds the JSON.
        msg.accs = data;
        SendMsg2Unity("ApplyACCs", msg, ofr);
    }
    // 获取所有的ACC
    public void GetAllACC(String roleID, BSGeneratorMode mode, onFuncReturn ofr) {
        GetAllACCData msg = new GetAllACCData();
        msg.roleID = roleID;
        msg.mode = mode;
        SendMsg2Unity("GetAllACC", msg, ofr);
    }
    // 获取某一个部分的默认配件
    public void GetDefaultACC(String roleID, ACCPart type, onFuncReturn ofr) {
        GetDefaultACCData msg = new GetDefaultACCData();
        msg.roleID = roleID;
        msg.partType = type;
        SendMsg2Unity("GetDefaultACC", msg, ofr);
    }
    /*************************** 角色饰品的方法结束 ***************************/

    /*************************** 特殊功能的方法开始 ***************************/
    // 应用动画
    public void ApplyAnimation(String roleID, BSGeneratorMode mode, AnimType type, Integer id, onFuncReturn ofr) {
        ApplyAnimationMsg msg = new ApplyAnimationMsg();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.type = type;
        msg.ID = id;
        SendMsg2Unity("ApplyAnimation", msg, ofr);
    }

    // 生成GIF格式的动画
    public void CreateAnimationGIF(String roleID, BSGeneratorMode mode, AnimType type
    , Integer id, int width, int height
    , String recordingDirectory, String recordingFilename, onFuncReturn ofr) {
        CreateAnimationGIFMsg msg = new CreateAnimationGIFMsg();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.type = type;
        msg.ID = id;
        msg.width = width;
        msg.height = height;
        // roleIsShow false is the only difference from CreateAnimationGIFWhenRoleIsShow, which
        // sends true.
        msg.roleIsShow = false;
        msg.recordingDirectory = recordingDirectory;
        msg.recordingFilename = recordingFilename;
        // This is the four-argument sender: it passes 2 to the OneNativeMassage constructor and,
        // unlike the other ID senders, writes no debug log.
        SendMsg2Unity("CreateAnimationGIF", msg, ofr, 2);
    }
    // 生成GIF格式的动画(假定角色已经在屏幕中)
    public void CreateAnimationGIFWhenRoleIsShow(String roleID, BSGeneratorMode mode, AnimType type
    , Integer id, int width, int height
    , String recordingDirectory, String recordingFilename, onFuncReturn ofr) {
        CreateAnimationGIFMsg msg = new CreateAnimationGIFMsg();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.type = type;
        msg.ID = id;
        msg.width = width;
        msg.height = height;
        msg.roleIsShow = true;
        msg.recordingDirectory = recordingDirectory;
        msg.recordingFilename = recordingFilename;
        SendMsg2Unity("CreateAnimationGIF", msg, ofr, 2);
    }
    // 翻转模型
    public void Mirror(String roleID, BSGeneratorMode mode, boolean mirror, onFuncReturn ofr) {
        MirrorSetData msg = new MirrorSetData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.mirror = mirror;
        SendMsg2Unity("Mirror", msg, ofr);
    }
    /*************************** 特殊功能的方法结束 ***************************/

    /*************************** 角色数据去取方法开始 ***************************/
    // 根据ROLEID获取ROLE包的内容
    public void GetRoleData(String roleID, onFuncReturn ofr) {
        GetRoleDataMsg msg = new GetRoleDataMsg();
        msg.roleID = roleID;
        SendMsg2Unity("GetRoleData", msg, ofr);
    }

    // 根据ROLEID获取ROLE打包的内容
    public void GetRoleBundle(String roleID, onFuncReturn ofr) {
        GetRoleDataMsg msg = new GetRoleDataMsg();
        msg.roleID = roleID;
        SendMsg2Unity("GetRoleBundle", msg, ofr);
    }
    /*************************** 角色数据去取方法结束 ***************************/

    /*************************** 角色创建交互方法开始 ***************************/
    // 保存角色信息
    public void RoleSave(String roleID, onFuncReturn ofr) {
        RoleSaveData msg = new RoleSaveData();
        msg.roleID = roleID;
        SendMsg2Unity("RoleSave", msg, ofr);
    }
    // 控制旋转
    public void EnableRotate(boolean enable) {
        // Sends a bare "1" or "0" string rather than JSON, with no funcID and no reply.
        SendMsg2Unity("EnableRotate", enable?"1":"0");
    }
    //视角切换
    public void ToogleCamPose(String roleID, RoleCameraLookDirection direction) {
        // Even with a null callback, the call goes through the ID-assigning sender, so an entry is
        // still stored in nativeMsgMap.
        ToogleCamPose(roleID, direction, null);
    }
    public void ToogleCamPose(String roleID, RoleCameraLookDirection direction, onFuncReturn ofr) {
        ToogleCamPoseData msg = new ToogleCamPoseData();
        msg.roleID = roleID;
        // For the ten listed directions, poseName is the constant's own name. Any other direction
        // returns before sending, so nothing reaches Unity and ofr is never called; a null
        // direction throws NullPointerException at the switch.
        switch (direction) {
            case Full:
                msg.poseName = "Full";
                break;
            case Half:
                msg.poseName = "Half";
                break;
            case TQHalf:
                msg.poseName = "TQHalf";
                break;
            case CloseFull:
                msg.poseName = "CloseFull";
                break;
            case Back:
                msg.poseName = "Back";
                break;
            case Front:
                msg.poseName = "Front";
                break;
            case Left:
                msg.poseName = "Left";
                break;
            case Right:
                msg.poseName = "Right";
                break;
            case FrontLeft:
                msg.poseName = "FrontLeft";
                break;
            case FrontRight:
                msg.poseName = "FrontRight";
                break;
            default:
                return;
        }
        SendMsg2Unity("ToogleCamPose", msg, ofr);
    }

    // 录制当前的角色视图
    public void RecordCam(int width
    , int height
    , boolean recordMicrophone
    , String recordingDirectory
    , String recordingFilename
    , int videoFramerate
    , int videoBitrate
    , int videoKeyframeInterval
    , int audioSampleRate
    , int audioChannelCount
    , onFuncReturn ofr) {
        Log("录制当前摄像机RecordCam");

        RecordCamData msg = new RecordCamData();
        msg.width = width;
        msg.height = height;
        msg.recordMicrophone = recordMicrophone;
        msg.recordingDirectory = recordingDirectory;
        msg.recordingFilename = recordingFilename;
        msg.videoFramerate = videoFramerate;
        msg.videoBitrate = videoBitrate;
        msg.videoKeyframeInterval = videoKeyframeInterval;
        msg.audioSampleRate = audioSampleRate;
        msg.audioChannelCount = audioChannelCount;
        // Every recording parameter is passed through unchecked; Unity reports back through ofr.
        SendMsg2Unity("RecordCam", msg, ofr);
    }

    //停止录制
    public void StopRecordCam(onFuncReturn ofr) {
        SendMsg2Unity("StopRecordCam", new StopRecordCamData(), ofr);
    }
    //开始直播
    public void StartLive(String rtmpUrl, LiveCallback liveCallback, onFuncReturn ofr) {
        // The recorder is created and configured before the message is sent, so the render hooks
        // that follow find mAVHelper set; they ignore calls while it is null.
        mAVHelper = new LiveRecorder();
        VideoProfile videoConfig = VideoProfile.HD_720P;
        mAVHelper.setVideoConfig(videoConfig);
        mAVHelper.setAudioConfig(AudioConfig.DEFAULT);
        mAVHelper.setRtmpUrl(rtmpUrl, liveCallback);
        RecordCamData msg = new RecordCamData();
        // The frame size Unity renders at comes from the shared 720p profile, the same one passed
        // to the recorder.
        msg.width = videoConfig.getWidth();
        msg.height = videoConfig.getHeight();
        SendMsg2Unity("StartLive", msg, ofr);
    }

    //停止直播
    public void StopLive(onFuncReturn ofr) {
        Log("停止直播StopLive");
        // This only sends the message. The recorder itself stops when Unity calls StopRender, and
        // mAVHelper keeps its reference.
        SendMsg2Unity("StopLive", new StopRecordCamData(), ofr);
    }
    //开始录制
    public void StartRecord(String recordPath, int width, int height, int bitrate, int frameRate, MuxerCallback muxerCallback, onFuncReturn ofr) {
        // The short overload turns the watermark on by default.
        StartRecord(recordPath, width, height, bitrate, frameRate, true, muxerCallback, ofr);
    }
    //开始录制
    public void StartRecord(String recordPath, int width, int height, int bitrate, int frameRate, boolean isAddWatermark, MuxerCallback muxerCallback, onFuncReturn ofr) {
        // A profile of its own, so these setters leave VideoProfile.HD_720P, which StartLive
        // reads, at 720p.
        VideoProfile videoConfig = new VideoProfile();
        videoConfig.setWidth(width);
        videoConfig.setHeight(height);

        mAVHelper = new LiveRecorder();
        videoConfig.setBitrate(bitrate);
        videoConfig.setFrameRate(frameRate);
        mAVHelper.setVideoConfig(videoConfig);
        mAVHelper.setAudioConfig(AudioConfig.DEFAULT);
        mAVHelper.setRecordPath(recordPath, muxerCallback);
        RecordCamData msg = new RecordCamData();
        // Only the recording path sets needWaterMark; StartLive leaves it at the message's
        // default.
        msg.needWaterMark = isAddWatermark;
        msg.width = videoConfig.getWidth();
        msg.height = videoConfig.getHeight();
        // Recording reuses the "StartLive" Unity method; it differs from live streaming only in
        // the recorder being given a file path and muxer callback instead of an RTMP URL.
        SendMsg2Unity("StartLive", msg, ofr);
    }

    //停止录制
    public void StopRecord(onFuncReturn ofr) {
        Log("停止录制StopLive");
        // Recording stops through the same "StopLive" Unity method as live streaming.
        SendMsg2Unity("StopLive", new StopRecordCamData(), ofr);
    }
    //播放视频
    public void PlayVideo(String mp4Path, onFuncReturn ofr) {
        PlayVideoData msg = new PlayVideoData();
        msg.mp4Path = mp4Path;
        SendMsg2Unity("PlayVideo", msg, ofr);
    }
    //发送按钮点击时的时间戳
    public void RecordOfClickBtn() {
        // The current millisecond timestamp, as a string from UnityBridgeTool, is sent raw without
        // JSON or a funcID.
        String msg = UnityBridgeTool.GetMillStampNowAnd2String();
        SendMsg2Unity("RecordOfClickBtn", msg);
    }

    //获取颜色配置
    public void GetColorConfig(onFuncReturn ofr) {
        GetColorConfigData msg = new GetColorConfigData();
        SendMsg2Unity("GetColorConfig", msg, ofr);
    }

    //重置模型状态
    public void ResetRoleState(String roleID, BSGeneratorMode mode, boolean resetAll, onFuncReturn ofr) {
        ResetRoleStateData msg = new ResetRoleStateData();
        msg.roleID = roleID;
        msg.mode = mode;
        SendMsg2Unity("ResetRoleState", msg, ofr);
    }

    //让模型做一个动作
    public void DoAction(String roleID, BSGeneratorMode mode, NativeAction action, onFuncReturn ofr) {
        ActionData msg = new ActionData();
        msg.roleID = roleID;
        msg.mode = mode;
        msg.action = action;
        SendMsg2Unity("DoAction", msg, ofr);
    }

    // 快照
    public void CameraShotcut(String directory, String filename, onFuncReturn ofr) {
        CameraShotcutData msg = new CameraShotcutData();
        msg.directory = directory;
        msg.filename = filename;
        SendMsg2Unity("CameraShotcut", msg, ofr);
    }

    // 指定角色的快照
    public void CameraShotcut(String roleID, String directory, String filename, onFuncReturn ofr) {
        CameraShotcutData msg = new CameraShotcutData();
        msg.roleID = roleID;
        msg.directory = directory;
        msg.filename = filename;
        SendMsg2Unity("CameraShotcut", msg, ofr);
    }

    // 应用特效
    public void ApplyPet(String roleID, String relativePath, int optionId, onFuncReturn ofr) {
        LogUtils.debug(TAG, "ApplyPet relativePath=" + relativePath+",optionId="+optionId);
        ApplyPetMsg msg = new ApplyPetMsg();
        msg.roleID = roleID;
        msg.relativePath = relativePath;
        // Only the first optionId for each relativePath is kept. For example, ApplyPet(r, "a", 5)
        // then ApplyPet(r, "a", 9) leaves "a" mapped to "5", which is what OnClickUnity later
        // hands to the download delegate.
        if (!AppUtils.isNullOrNullString(relativePath) && !mPetIdMap.keySet().contains(relativePath)){
            mPetIdMap.put(relativePath, String.valueOf(optionId));
        }
        LogUtils.debug(TAG, "ApplyPet mapsize=" + mPetIdMap.size());
        // This loop only logs the current mapping; it changes nothing.
        Iterator<Map.Entry<String, String>> iterator = mPetIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            LogUtils.debug(TAG, "ApplyPet petmap " + entry.getKey() + ":" + entry.getValue());
        }

        SendMsg2Unity("ApplyPet", msg, ofr);
    }

    // 清理特效
    public void ApplyPetClear(String roleID, onFuncReturn ofr) {
        // Clearing is an ApplyPet call with an empty relativePath and optionId 0.
        ApplyPet(roleID,"",0,ofr);
    }

    // 开始TPT模式
    public void StartTPT(String[] roleIDs, String relativePath, onFuncReturn ofr) {
        StartTPTMsg msg = new StartTPTMsg();
        msg.roleIDs = roleIDs;
        msg.relativePath = relativePath;
        SendMsg2Unity("StartTPT", msg, mResult -> {
            // The caller's callback is wrapped so the TPT flag changes only on a successful reply;
            // the raw result is then forwarded unchanged, and a null ofr is allowed.
            NativeMassageBack _msg = JsonUtils.fromJsonSafe(mResult, NativeMassageBack.class);
            if (_msg.success) {
                isInTPTMode = true;
            }
            if (ofr != null) ofr.onReturn(mResult);

        });
    }

    // 退出TPT模式
    public void ExitTPT(onFuncReturn ofr) {
        // Mirrors StartTPT: the flag is cleared only when Unity reports success, and then ofr
        // receives the raw reply.
        SendMsg2Unity("ExitTPT", new NativeMassage(), mResult -> {
            NativeMassageBack _msg = JsonUtils.fromJsonSafe(mResult, NativeMassageBack.class);
            if (_msg.success) {
                isInTPTMode = false;
            }
            if (ofr != null) ofr.onReturn(mResult);
        });
    }

    /**
     * 是否处于TPT模式
     */
    public boolean IsInTPTMode() {
        return isInTPTMode;
    }

    // 开启手动缩放
    public void StartScalableMode(String roleID, int width, int height, onFuncReturn ofr) {
        StartScalableModeMsg msg = new StartScalableModeMsg();
        msg.roleID = roleID;
        msg.width = width;
        msg.height = height;
        SendMsg2Unity("StartScalableMode", msg, ofr);
    }

    // 退出手动缩放
    public void ExitScalableMode(onFuncReturn ofr) {
        SendMsg2Unity("ExitScalableMode", new ExitScalableModeMsg(), ofr);
    }
    // 开启点击
    public void EnableClick(String roleID, boolean isEnabled, onFuncReturn ofr) {
        EnableClickMsg msg = new EnableClickMsg();
        msg.roleID = roleID;
        msg.enable = isEnabled;
        SendMsg2Unity("EnableClick", msg, ofr);
    }
    // 手动拖动
    public void EnableDrag(String roleID, boolean isEnabled, onFuncReturn ofr) {
        EnableDragMsg msg = new EnableDragMsg();
        msg.roleID = roleID;
        msg.enable = isEnabled;
        SendMsg2Unity("EnableDrag", msg, ofr);
    }

    /**
     * 获取人脸数量
     */
    public static int GetFaceCount(int trackerType, String roleID)
    {

        // trackerType is an ordinal into FaceTrackerType.values(): 0 selects the first constant,
        // and a value outside the range throws ArrayIndexOutOfBoundsException. With no provider,
        // the method reports 0 faces.
        if (UnityBridge.Ins().unityDataProvider != null)
            return UnityBridge.Ins().unityDataProvider.GetFaceCount(FaceTrackerType.values()[trackerType], roleID);
        return 0;
    }

    /**
     * 获取表情数据
     */
    public static float[] GetExpressionData(int trackerType, String roleID)
    {
        if (UnityBridge.Ins().unityDataProvider != null)
            return UnityBridge.Ins().unityDataProvider.GetExpressionData(FaceTrackerType.values()[trackerType], roleID);
        // With no provider, Unity receives a zero-filled array of 56 floats, so its reads keep the
        // same length.
        return new float[56];
    }

    /**
     * 获取头部的旋转数据
     */
    public static float[] GetHeadRotation(int trackerType, String roleID)
    {
        if (UnityBridge.Ins().unityDataProvider != null)
            return UnityBridge.Ins().unityDataProvider.GetHeadRotationData(FaceTrackerType.values()[trackerType], roleID);
        // With no provider, the result is four zeros.
        return new float[4];
    }

    /**
     * 获取头部位移数据
     */
    public static float[] GetHeadTranslation(int trackerType, String roleID)
    {
        if (UnityBridge.Ins().unityDataProvider != null)
            return UnityBridge.Ins().unityDataProvider.GetHeadTranslation(FaceTrackerType.values()[trackerType], roleID);
        // With no provider, the result is three zeros.
        return new float[3];
    }

    public static float[] GetEyesRotation(int trackerType, String roleID)
    {
        if (UnityBridge.Ins().unityDataProvider != null)
            return UnityBridge.Ins().unityDataProvider.GetEyesRotation(FaceTrackerType.values()[trackerType], roleID);
        // With no provider, the result is four zeros, the same as GetHeadRotation.
        return new float[4];
    }

    public static boolean SwitchCameraPreview(String string)
    {
        if (UnityBridge.Ins().unityDataProvider != null) {
            // "0" calls HidePreview(true), and any other string calls HidePreview(false). A null
            // string throws NullPointerException, but only when a provider is set. The method
            // returns true in every case.
            boolean bShow = string.equals("0");
            UnityBridge.Ins().unityDataProvider.HidePreview(bShow);
        }
        return true;
    }

    public static boolean TakePhotoForBundle(String string)
    {
        // "0" maps to 0 and any other string maps to 1. For example, "2" gives 1. The string is
        // read before the provider check, so a null string throws even without a provider.
        int isBundleScene = string.equals("0") ? 0 : 1;
        if (UnityBridge.Ins().unityDataProvider != null)
            UnityBridge.Ins().unityDataProvider.TakePhotoForBundle(isBundleScene);
        return true;
    }

    // 场景加载完毕
    public static void SceneReady(String sceneName)
    {
        LogUtils.debug("UnityBridge", "[SceneReady]:" + sceneName);
        // Only the "main" scene marks the bridge ready; other scene names are logged and nothing
        // more. Each listener is posted separately to the main thread, so listener code runs
        // there, not on Unity's calling thread.
        if (sceneName.equals("main"))
        {
            UnityBridge.Ins().unityLoadFinished = true;

            for(OnSceneReadyListener l : UnityBridge.Ins().mListeners){
                RxExecutor.post(null, EventThread.MAIN_THREAD, ()->l.onScenceReady());
            }

        }
    }

    // unity获取资源
    public static String GetResourcesBasicPath()
    {
        // Static wrappers let Unity fetch the base paths that Init set, through the singleton.
        return UnityBridge.Ins().GetResourcePath();
    }

    // unity获取配置文件路径
    public static String GetConfigDataBasicPath()
    {
        return UnityBridge.Ins().GetConfigPath();
    }

    //设置点击特效后的下载回调
    public void SetDownloadActionDelegate(DownloadActionCallback delegate) {
        mDownloadActionDelegate = delegate;
    }

    // unity里用户点击了某个按钮
    public static void OnClickUnity(String data)
    {
        LogUtils.debug("UnityBridge", "[OnClickUnity]:" + data);
        // The same JSON is parsed twice: first to read clickID, then for a Pet click as
        // OnClickPetMsg to get relativePath. The delegate fires only when ApplyPet recorded an
        // optionId for that path and a delegate has been set.
        OnClickUnityMsg clickMsg = JsonUtils.fromJsonSafe(data, OnClickUnityMsg.class);
        if (clickMsg.clickID.equals("Pet"))
        {
            OnClickPetMsg petMsg = JsonUtils.fromJsonSafe(data, OnClickPetMsg.class);

            //从映射列表中找到petid
            String petid = UnityBridge.Ins().mPetIdMap.get(petMsg.relativePath);
            LogUtils.debug("UnityBridge", "[OnClickUnity] petOptionId=" + petid);
            if (!AppUtils.isNullOrNullString(petid) && UnityBridge.Ins().mDownloadActionDelegate != null)
            {
                UnityBridge.Ins().mDownloadActionDelegate.downloadAction(petid);
            }
        }
    }
    /**
     * 开启录制摄像头
     */
    public static String StartRecordCamera(String nativeId, int W, int H)
    {
        // Static entry points from Unity forward to the private U3D methods on the singleton.
        return UnityBridge.Ins().U3DStartRecordCamera(nativeId, W, H);
    }

    /**
     * 发送录制原始数据
     */
    public static boolean SendRecordData(String nativeId, byte[] bytArray, int frameWidth, int frameHeight)
    {
        return UnityBridge.Ins().U3DSendRecordData(nativeId, bytArray, frameWidth, frameHeight);
    }

    public static boolean SendRecordDataPtr(String nativeId, int texPtr)
    {
        return UnityBridge.Ins().U3DSendRecordDataPtr(nativeId, texPtr);
    }

    private String U3DStartRecordCamera(String nativeId, int W, int H)
    {
        Log("U3DStartRecordCamera: " + nativeId);

        width  = W;
        height = H;

        // Stores W and H for the encoder that U3DSendRecordData creates later and returns a fixed
        // string; nativeId is only logged.
        return "1212";
    }
    private boolean U3DSendRecordData(String nativeId, byte[] bytArray, int frameWidth, int frameHeight)
    {
        Log("U3DSendRecordData: nativeID:" + nativeId + " datas:" + bytArray.length);

        // mp4Enable is checked on each frame, so switching it off releases the encoder when the
        // next frame arrives. Both branches return false.
        if (mp4Enable) {
            if (mp4Encoder == null) {
                mp4Encoder = new Mp4Encoder(width, height);
            }

            // The frame is converted at the frameWidth and frameHeight passed with it, while the
            // encoder keeps the size it was created with.
            mp4Encoder.encodeFrame(rgb2YCbCr420(bytArray, frameWidth, frameHeight));

        } else {
            if (mp4Encoder != null) {
                mp4Encoder.close();
                mp4Encoder = null;
            }
        }
        return false;
    }

    private boolean U3DSendRecordDataPtr(String nativeId, int texPtr)
    {
        Log("U3DSendRecordDataPtr: nativeID:" + nativeId + " texPtr:" + texPtr);

        // 保存图片的方法
        UnityCameraRecord uc = new UnityCameraRecord();
        // A new UnityCameraRecord is made for each call, and the texture handle is passed straight
        // to SaveToPNG.
        uc.SaveToPNG(texPtr);

        return false;
    }

    /**
     * 像素格式
     * RGB -> YUV420SP
     *         YYYYYYYY
     *          UV UV
     *
     * RGB -> YUV420P
     *         YYYYYYYY
     *          UU VV
     *
     *
     *  l  y = ( (  66 * R + 129 * G + 25 * B + 128) >> 8) + 16;     
     *  l  u = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;    
     *  l  v = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;  
     */
    private byte[] encodeYUV420SP(byte[] input, int width, int height) {

        final int frameSize = width * height;
        byte [] yuv = new byte[frameSize * 3 / 2];
        int Y, U, V;
        int y = 0, uvIndex = frameSize;
        int r, g, b;
        int index = 0;

        int d2, d3;

        for (int j = 0; j < height; j++){
            for (int i = 0; i < width; i++){
                d3 = input[index];
                d2 = input[index];

                r = (input[index] & 0xff0000) >> 16;
                g = (input[index] & 0x00ff00) >> 8;
                b = (input[index] & 0x0000ff) >> 0;

                Y = ((  66 * r + 129 * g +  25 * b + 128) >> 8) + 16;
                U = (( -38 * r -  74 * g + 112 * b + 128) >> 8) + 128;
                V = ((  112 * r -  94 * g -  18 * b + 128) >> 8) + 128;

                yuv[y++] = (byte) (Y < 0 ? 0 : (Y > 255 ? 255 : Y));
                if (j%2 == 0 && index%2 == 0)
                {
                    yuv[uvIndex++] = (byte)(V<0 ? 0 : (V>255 ? 255 : V));
                    yuv[uvIndex++] = (byte)(U<0 ? 0 : (U>255 ? 255 : U));
                }
                index++;
            }
        }
        return yuv;

    }

    /**
     * Expects packed RGB input, 3 bytes per pixel in row-major order (R, G, B), at least 3 * width
     * * height bytes long. The output is a Y plane of len bytes followed by interleaved U,V pairs,
     * one pair per 2x2 block.
     */
    private byte[] rgb2YCbCr420(byte[] pixels, int width, int height) {
        int len = width * height;
        //yuv格式数组大小，y亮度占len长度，u,v各占len/4长度。
        byte[] yuv = new byte[len * 3 / 2];
        // Standard BT.601 integer coefficients. For white (255, 255, 255), y = ((220 * 255 + 128)
        // >> 8) + 16 = 235, and u = v = (128 >> 8) + 128 = 128. For black, y = 16 with u = v =
        // 128.
        int y, u, v;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                //屏幕从上到下的第i行，从左到右第j列
                int rgb = i * width + j;
                //获取RGB的每个分量（按0-255无符号取值）。
                int r = pixels[3 * rgb] & 0xff;
                int g = pixels[3 * rgb + 1] & 0xff;
                int b = pixels[3 * rgb + 2] & 0xff;

                //套用公式
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // Luma is held to [16, 255] and chroma to [0, 255] before the narrowing byte
                // casts.
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);

                //赋值给yuv数组
                yuv[rgb] = (byte) y;
                //通过位移运算计算出u,v值具体存在yuv中数组的位置,量化方式采用4:2:0。
                int uIndex = len + (i >> 1) * width + (j & ~1) + 0;
                yuv[uIndex++] = (byte) u;
                yuv[uIndex] = (byte) v;
            }
        }
        return yuv;
    }

    // 输出日志
    private void Log(String Msg)
    {
        // logEnable is static, so switching it off silences Log for every caller; direct
        // LogUtils.debug calls elsewhere are not affected.
        if(!logEnable) return;
        LogUtils.debug(TAG, Msg);
    }

    // Unity的回调
    public static void FunctionReturn(String functionID, String Result) {
        // Replies with an unknown ID are ignored here without posting; this includes "-1", since
        // GetOnlyIndex only issues positive IDs.
        if (!UnityBridge.Ins().nativeMsgMap.containsKey(functionID) || UnityBridge.Ins().nativeMsgMap.get(functionID) == null)
            return;
        //回调切到主线程执行
        RxExecutor.post(null, EventThread.MAIN_THREAD, ()->{
            // The entry is read again on the main thread because another reply may have removed it
            // between the check and this run.
            OneNativeMassage val = UnityBridge.Ins().nativeMsgMap.get(functionID);
            if (val == null) {
                UnityBridge.Ins().nativeMsgMap.remove(functionID);
                return;
            }
            // The entry stays while OnReturn returns false, so later replies with the same funcID
            // reach it again; it is removed once OnReturn returns true.
            if (val.OnReturn(Result)) {
                UnityBridge.Ins().nativeMsgMap.remove(functionID);
            }
        });
    }

    // 发送没有ID的通知
    private void SendMsg2Unity(String method, String msg)
    {
        LogUtils.debug("UnityBridge", "Android->Unity " + method + ":" + msg);
        UnityPlayer.UnitySendMessage(UnityOBJ, method, msg);
    }

    // 发送没有ID的通知
    private void SendMsg2Unity(String method, NativeMassage msg)
    {
        String ID = "-1";
        // "-1" marks a fire-and-forget call: nothing is stored, so any reply Unity sends is
        // dropped by FunctionReturn.
        msg.funcID = ID;
        LogUtils.debug("UnityBridge", "Android->Unity " + method + ":" + JsonUtils.toJson(msg));
        UnityPlayer.UnitySendMessage(UnityOBJ, method, JsonUtils.toJson(msg));
    }

    // 发送有ID的通知
    private void SendMsg2Unity(String method, onFuncReturn ofr) {
        NativeMassage msg = new NativeMassage();
        String ID = GetOnlyIndex();
        msg.funcID = ID;
        String data = JsonUtils.toJson(msg);
        UnityBridge.Ins().nativeMsgMap.put(ID, new OneNativeMassage(data, ofr));
        LogUtils.debug("UnityBridge", "Android->Unity " + method + ":" + JsonUtils.toJson(msg));
        UnityPlayer.UnitySendMessage(UnityOBJ, method, data);
    }

    // 发送有ID的通知
    private void SendMsg2Unity(String method, NativeMassage msg, onFuncReturn ofr) {
        String ID = GetOnlyIndex();
        msg.funcID = ID;
        String data = JsonUtils.toJson(msg);
        // The entry is stored before UnitySendMessage, so a reply that comes back at once still
        // finds it.
        UnityBridge.Ins().nativeMsgMap.put(ID, new OneNativeMassage(data, ofr));
        LogUtils.debug("UnityBridge", "Android->Unity " + method + ":" + JsonUtils.toJson(msg));
        UnityPlayer.UnitySendMessage(UnityOBJ, method, data);
    }

    // 发送有ID的通知
    private void SendMsg2Unity(String method, NativeMassage msg, onFuncReturn ofr, int delReturn) {
        String ID = GetOnlyIndex();
        msg.funcID = ID;
        String data = JsonUtils.toJson(msg);
        // The 2 given by CreateAnimationGIF reaches the OneNativeMassage constructor here.
        UnityBridge.Ins().nativeMsgMap.put(ID, new OneNativeMassage(data, ofr, delReturn));
        UnityPlayer.UnitySendMessage(UnityOBJ, method, data);
    }

    // 获取通知唯一ID
    private synchronized String GetOnlyIndex() {
        // IDs go up by one before being returned. The counter starting at 1 gives "2", and
        // reaching 999999 gives "1000000"; the next call sees a value above 999999, resets to 1
        // and returns "1". synchronized keeps concurrent senders from getting the same value
        // within one cycle.
        if (_funCallIndex > 999999) {
            _funCallIndex = 1;
            return String.valueOf(_funCallIndex);
        }
        _funCallIndex++;
        return String.valueOf(_funCallIndex);
    }

    /**
     * Both arguments go to the recorder's setSize, and then it starts. This runs only when
     * StartLive or StartRecord has created a recorder.
     */
    public static void PrepareRender(int hSurface, int nativeEGLContext) {
        if (UnityBridge.Ins().mAVHelper != null) {
            UnityBridge.Ins().mAVHelper.setSize(hSurface, nativeEGLContext);
            UnityBridge.Ins().mAVHelper.start();
        }
    }

    public static void StartRender(int newEncSize) {
        if (UnityBridge.Ins().mAVHelper != null) {
            // newEncSize is passed through to LiveRecorder.startRender unchanged.
            UnityBridge.Ins().mAVHelper.startRender(newEncSize);
        }
    }

    public static void StopRender() {
        if (UnityBridge.Ins().mAVHelper != null) {
            // Stops the recorder but keeps the reference, so OfferFrame calls that arrive later
            // still reach the stopped recorder.
            UnityBridge.Ins().mAVHelper.stop();
        }
    }

    public static void OfferFrame(int textureId, long timestamp) {
        if (UnityBridge.Ins().mAVHelper != null) {

            // Each texture and timestamp from Unity goes to the current recorder as one render
            // tick.
            UnityBridge.Ins().mAVHelper.onRenderTick(textureId, timestamp);
        }
    }

    /**
     * 下载动作的回调
     */
    public interface DownloadActionCallback
    {
        /**
         * Receives the optionId string that ApplyPet stored for the clicked pet's relativePath.
         */
        public void downloadAction(String _petid);
    }

    public static boolean ShowToast(String _message) {
        return true;
    }

    public void screenShot(String filePath) {
    }
}

/*
 * Prepares the app at process start, but only in the main process. There it registers the
 * Application with ConfigManager, initialises the router, gathers device identifiers into static
 * fields, starts third-party SDKs and Unity helpers, and ties the game-invite manager to activity
 * resume and pause. Device data reaches the MyHttpManager statics synchronously, except the
 * fingerprint string, which a background IO task fills in later and also attaches to crash
 * reports.
 */
package com.miroro.oasis;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.toolkit.device.DeviceInfo;
import com.miroro.oasis.toolkit.invite.GameInviteManager;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.EventTracker;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.utils.MemInfo;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.MiroroHelper;
import com.jalvebex.miroro.Tell;
import com.jalvebex.unity3d.core.CameraCapture;
import com.jalvebex.unity3d.web.OkHttpUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import okhttp3.OkHttpClient;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class OasisAPP extends MultiDexApplication {
    private static final String TAG = "OasisAPP";
    public static String IMEI = "";
    public static String SimCountryIso = "";
    /**
     * Set only at the end of initThirdParty, so it stays null in every process other than the main
     * one.
     */
    public static String sJPush_RegistrationId;
    public static volatile boolean mbInited = false;

    @Override
    public void onCreate() {
        LogUtils.debug(TAG, "onCreate <----");
        super.onCreate();

        // Android runs onCreate in every process of the app, and only the process named exactly
        // like the package goes on. A process such as "com.miroro.oasis:remote", or one whose name
        // could not be found (null), returns here with nothing initialised.
        String processName = getPlaylyProcessName();
        if (!getPackageName().equals(processName)) {
            return;
        }

        // The Application must be stored before anything reads ConfigManager.getApplication().
        // That includes initBugly() and StoragePaths.userAgent, which is evaluated once when
        // StoragePaths is initialised.
        ConfigManager.getInstance();
        ConfigManager.setApplication(this);
        boolean bDebug = KasUtil.hasFlytoFile();
        KasUtil.loadFlytoConfig();
        AppUtils.bindApplication(this);

        // init router
        Router.init(new Router.Builder(this)
                .setDebug(bDebug)
                .setSafeMode(false));

        // initDeviceInfo() assigns the device fields on MyHttpManager before initThirdParty()
        // calls MyHttpManager.getInstance().
        KasUtil.registerComponents();
        initDeviceInfo();
        LogUtils.debug(TAG, "onCreate ---- 111");
        initThirdParty();
        initUnity();

        LogUtils.debug(TAG, "onCreate ---->");
        initActivityLifecycle();
        SoundPoolHelper.checkSoundResource(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.debug(TAG, "onLowMemory");
        // Only the ":kstell" and ":remote" processes skip shrinking. The main process and any
        // other, including one whose name is null, call KasUtil.shrinkMemory().
        String processName = getPlaylyProcessName();
        if ("com.miroro.oasis:kstell".equals(processName)) {
            return;
        } else if ("com.miroro.oasis:remote".equals(processName)) {
            return;
        }
        KasUtil.shrinkMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Logs every trim level and frees nothing itself.
        LogUtils.debug(TAG, "onTrimMemory");
    }

    private void initDeviceInfo() {
        // The device id is read only when READ_PHONE_STATE is granted; any exception is logged and
        // IMEI keeps its previous value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                IMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                LogUtils.error(TAG, "read phone state", e);
            }
        }

        // getDeviceId() may return null, so IMEI is normalised to an empty string.
        if (IMEI == null) {
            IMEI = "";
        }

        // The SIM country is read without a permission check. A value like "cn" becomes "CN", and
        // anything AppUtils.isNullOrNullString accepts becomes empty.
        SimCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        if (!AppUtils.isNullOrNullString(SimCountryIso)) {
            SimCountryIso = SimCountryIso.toUpperCase();
        } else {
            SimCountryIso = "";
        }

        MyHttpManager.deviceCs = DeviceInfo.getInstance().getDeviceSign();
        MyHttpManager.deviceDs = DeviceInfo.getInstance().getDsToken();

        LogUtils.debug(TAG, "DeviceCS=" + MyHttpManager.deviceCs + ",DeviceDS=" + MyHttpManager.deviceDs);
        MyHttpManager.deviceRam="" + MemInfo.getTotalMemory();

        // Locals are captured for the lambda, and checkDevice runs on the IO thread so onCreate
        // does not wait for it. MyHttpManager.deviceFsa stays unset until fsgot() is called.
        String ds = MyHttpManager.deviceDs;
        OasisAPP app = this;
        RxExecutor.post(null, EventThread.IO,  () -> MiroroHelper.checkDevice(app, ds, new MiroroHelper.FsCallback() {
            @Override
            public void fsgot(String fs) {
                LogUtils.debug(TAG, "fs = " + fs);
                MyHttpManager.deviceFsa = fs;
                // Three fields read from the fingerprint are attached to crash reports under the
                // keys "r", "e" and "h"; field 2 is also saved as the emulator preference.
                CrashReport.putUserData(app, "r", String.valueOf(Tell.getInfo(fs, 1)));
                CrashReport.putUserData(app, "e", String.valueOf(Tell.getInfo(fs, 2)));
                CrashReport.putUserData(app, "h", String.valueOf(Tell.getInfo(fs, 3)));
                LogUtils.debug(TAG, "Is emulator：" + Tell.getInfo(fs, 2));
                AppPrefs.getInstance().setEmulator(Tell.getInfo(fs, 2));
            }
        }));
    }

    private void initUnity() {
        //获取默认的okHttpClient
        OkHttpClient defaultOkHttpClient = OkHttpUtils.initOkHttpClient(this);
        //注入okHttpClient
        OkHttpUtils.initOkHttpUtils(defaultOkHttpClient);

        CameraCapture.init(this);
    }

    private void initThirdParty() {
        LogUtils.debug(TAG, "initThirdParty");
        // GalleryLauncher.initFresco() receives MyHttpManager.client, which is read after
        // MyHttpManager.getInstance() has run.
        EventTracker.init(this);
        //下载组件
        FileDownloader.setup(this);
        //okhttp实例
        MyHttpManager.getInstance();
        //图片选择/裁剪
        GalleryLauncher.initFresco(this, MyHttpManager.client);
        //分享组件
        MobSDK.init(this);

        // Bugly crash reporting starts only when the stored server type is "rc".
        if ("rc".equals(AppPrefs.getInstance().getServerType())) {
            initBugly();
        }
        RxExecutor.initRxJavaPlugins();
        // Reyun tracking uses the key from StoragePaths.AppKeys with channel id "200".
        com.reyun.tracking.sdk.Tracking.initWithKeyAndChannelId(this, StoragePaths.AppKeys.reyunKey, "200");
        JPushInterface.init(this);
        sJPush_RegistrationId = JPushInterface.getRegistrationID(this);
    }

    /**
     * Static, and reads the Application from ConfigManager, so it depends on setApplication()
     * having run in onCreate.
     */
    private static void initBugly() {
        Application app = ConfigManager.getApplication();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(app);
        strategy.setAppChannel(KasUtil.getChannel(app));
        strategy.setAppVersion(DensityUtils.getVersionName(ConfigManager.getApplication()));
        // 5 * 1000 gives a 5000 ms report delay, and Bugly's debug flag follows
        // LogUtils.isEnabled().
        strategy.setAppReportDelay(5 * 1000);

        boolean debug = LogUtils.isEnabled();
        CrashReport.initCrashReport(app, StoragePaths.AppKeys.buglyAppId, debug, strategy);
    }

    private void initActivityLifecycle() {
        // Only resume and pause do any work. Switching from activity A to B dismisses the invite
        // manager on A's pause and then refreshes it on B's resume.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                GameInviteManager.getInstance().refresh();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GameInviteManager.getInstance().dismiss();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null if the list is empty or no entry matches.
     */
    private String getPlaylyProcessName() {
        int PID = android.os.Process.myPid();
        String processName = null;

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (!AppUtils.isCollectionEmpty(processInfoList)) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == PID) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }

        return processName;
    }
}

/*
 * Collects storage paths, build facts and service keys as static fields, each evaluated once when
 * its class is initialised. userAgent reads ConfigManager.getApplication() at that moment, so its
 * value depends on whether setApplication() has already run.
 */
package com.miroro.oasis;

import android.os.Build;
import android.os.Environment;

import com.miroro.zues.utils.DensityUtils;

public class StoragePaths {

    public static boolean supportsJellyBean;
    /**
     * Fixed at class load from the running SDK level; supportsJellyBean is a separate mutable flag
     * that stays false here.
     */
    public static final boolean sdkAtLeastJellyBean = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    public static final String userAgent = "Android Flyto" + DensityUtils.getVersionName(ConfigManager.getApplication());
    public static String protocol = "https://";


    public final static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String flytoDir = externalStorageDir + "/flyto";
    /**
     * flytoDir has no trailing slash but flytoDataDir does, so their children differ.
     * videoDownloadDir becomes <storage>/flyto/download/video/, while downloadDir becomes
     * <storage>/flyto/flyto/download/.
     */
    public static final String flytoDataDir = externalStorageDir + "/flyto/flyto/";
    public static final String recordDir = externalStorageDir + "/flyto/record/";
    public static final String imageDir = externalStorageDir + "/flyto/image/";
    public static final String thumbCacheDir = flytoDataDir + ".thumbcache/";
    public static final String webCacheDir = flytoDataDir + ".web_cache/";
    public static final String downloadDir = flytoDataDir + "download/";
    public static final String welcomeImagePath = downloadDir + "welcome_flyto.jpg";
    public static final String videoDownloadDir = flytoDir+"/download/video/";
    public static final String pictureDownloadDir = flytoDir+"/download/picture/";
    public static final String rootDir = flytoDataDir;

    /**
     * True only for ids 1 to 5, so 0 or 6 gives false.
     */
    public static boolean isSupportedGame(int gameId) {
        return (gameId == 1) || (gameId == 2) || (gameId == 3)
                || (gameId == 4) || (gameId == 5);
    }

    /**
     * Mutable static keys; OasisAPP reads reyunKey for Reyun tracking and buglyAppId for crash
     * reporting.
     */
    public static final class AppKeys {
        public static String appId = "YOUR_APP_ID";
        public static String appSecret = "YOUR_APP_SECRET";
        public static String apiKey = "YOUR_API_KEY"; //手机api cs

        public static String channel = "";
        public static String extra = "";

        //bugly appid
        public static String buglyAppId = "YOUR_BUGLY_APP_ID";

        //推送的公用Sender ID
        public static String senderId = "YOUR_SENDER_ID";

        //热云AppKey
        public static String reyunKey = "YOUR_REYUN_APP_KEY";
    }
}

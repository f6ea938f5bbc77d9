/*
 * Static helpers that hold no state apart from the exit-callback list and the config file path.
 * registerComponents fills the Router with the app's components. connectIM, startLocationListening
 * and downloadCacheFile later look components up there; the last two skip their work when a
 * component is absent. logout drains the callbacks that registerExitCallback collected. The
 * config-file, cache, version and dialog helpers stand alone and read shared values from
 * LoginManager, StoragePaths and ConfigManager.
 */
package com.miroro.oasis.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.miroro.imclient.ClientInfo;
import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.OasisAPP;
import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.bean.TipsInfo;
import com.miroro.oasis.component.AudioRecorderImpl;
import com.miroro.oasis.component.BusinessServiceImpl;
import com.miroro.oasis.component.DeviceImpl;
import com.miroro.oasis.component.JsonImpl;
import com.miroro.oasis.component.KeyValueStoreImpl;
import com.miroro.oasis.component.LocationImpl;
import com.miroro.oasis.component.MainImpl;
import com.miroro.oasis.component.MicServiceImpl;
import com.miroro.oasis.component.MusicPlayerImpl;
import com.miroro.oasis.component.MusicRecognizerImpl;
import com.miroro.oasis.component.SessionImpl;
import com.miroro.oasis.component.SignImpl;
import com.miroro.oasis.component.TextMatcherImpl;
import com.miroro.oasis.component.UploadImpl;
import com.miroro.oasis.component.VoiceRecognizerImpl;
import com.miroro.oasis.component.bridge.IMBridgeImpl;
import com.miroro.oasis.component.onlinegroupvoice.OnlineGroupVoiceImpl;
import com.miroro.oasis.constants.H5DialogOptions;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.dialog.AdolescentFunctionRestrictDialog;
import com.miroro.oasis.ui.dialog.BindTipsDialog;
import com.miroro.oasis.ui.dialog.H5CenterDialog;
import com.miroro.oasis.ui.dialog.OnActionListener;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.TipsBottomDialog;
import com.miroro.oasis.ui.dialog.UserProfileDialog;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.CancelListener;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ImClientConfig;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.support.DnsResolver;
import tv.miroro.basis.http.support.ServerTimeProvider;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;
import tv.miroro.basis.router.facade.business.BusinessService;
import tv.miroro.basis.router.facade.business.KeyValueStore;
import tv.miroro.basis.router.facade.business.MicService;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.AudioRecorder;
import tv.miroro.basis.router.facade.component.DeviceComponent;
import tv.miroro.basis.router.facade.component.DnsService;
import tv.miroro.basis.router.facade.component.JsonComponent;
import tv.miroro.basis.router.facade.component.LocationComponent;
import tv.miroro.basis.router.facade.component.MusicRecognizer;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.router.facade.component.SessionComponent;
import tv.miroro.basis.router.facade.component.SignComponent;
import tv.miroro.basis.router.facade.component.TextMatcher;
import tv.miroro.basis.router.facade.component.TimestampService;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.router.facade.component.VoiceRecognizer;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * The app's utility hub: component registration, the IM connection, the app's config file, caches,
 * and the helpers that open the app's dialogs and screens.
 */
public class KasUtil {
    private static final String TAG = "KasUtil";
    /** The debug config file: its presence turns debug on, its properties set channel and extra. */
    private static final String FLYTO_FILE = StoragePaths.flytoDir + "/flyto.cfg";
    /**
     * Filled by registerExitCallback and emptied by logout. It is only touched inside blocks
     * synchronized on the list itself.
     */
    private static final List<Runnable> exitCallbacks = new ArrayList<>();

    /**
     * Registers every Router component of the app, and hands the IM callbacks to ChatManager.
     */
    public static void registerComponents() {
        Router router = Router.getInstance();
        // downloadCacheFile looks this HttpClient up again.
        router.register(HttpClient.class, new HttpClient());
        router.register(DnsService.class, new DnsResolver());
        router.register(TimestampService.class, new ServerTimeProvider());
        router.register(Business.class, new MainImpl());
        IMBridgeImpl imCallbacks = new IMBridgeImpl();
        // ImCallbacks is registered before ChatManager.init, so connectIM can fetch this same
        // instance from the Router when ChatManager reports it is not initialized.
        router.register(ImCallbacks.class, imCallbacks);
        // The chat screens read the callbacks from the start; connectIM connects for a user later.
        ChatManager.init(imCallbacks);
        router.register(UploadComponent.class, new UploadImpl());
        router.register(DeviceComponent.class, new DeviceImpl());
        router.register(JsonComponent.class, new JsonImpl());
        router.register(LocationComponent.class, new LocationImpl());
        router.register(AudioPlayer.class, new MusicPlayerImpl());
        router.register(AudioRecorder.class, new AudioRecorderImpl());
        router.register(KeyValueStore.class, new KeyValueStoreImpl());
        router.register(SessionComponent.class, new SessionImpl());
        router.register(MusicRecognizer.class, new MusicRecognizerImpl());
        router.register(VoiceRecognizer.class, new VoiceRecognizerImpl());
        router.register(TextMatcher.class, new TextMatcherImpl());
        router.register(SignComponent.class, new SignImpl());
        router.register(OnlineGroupVoice.class, new OnlineGroupVoiceImpl());
        router.register(BusinessService.class, new BusinessServiceImpl());
        router.register(MicService.class, new MicServiceImpl());
    }

    /**
     * Starts the chat connection for the logged-in user; does nothing while nobody is logged in.
     */
    public static void connectIM() {
        if (!LoginManager.getInstance().isUserLoggedIn()) {
            return;
        }
        if (!ChatManager.isInitialized()) {
            // Reuses the callbacks that registerComponents put into the Router.
            ChatManager.init(Router.getInstance().getComponent(ImCallbacks.class));
        }
        // The user is captured once here, so the fetcher below keeps this uid even if
        // LoginManager's user changes later.
        final MyUserInfo user = LoginManager.getInstance().getUserInfo();
        IMUserInfo imUser = new IMUserInfo();
        imUser.uid = user.mUserID;
        imUser.nickname = user.mNickname;
        imUser.avatar = user.mAvatar;
        imUser.signature = user.mSignature;
        // Gender is sent as text, e.g. 0 becomes "0".
        imUser.gender = String.valueOf(user.mGender);
        ChatManager.getInstance().connect(Looper.getMainLooper(), new ImClientConfig.Builder()
                .setUserInfo(imUser)
                .setClientInfoFetcher(() -> {
                    // The fetcher builds a new ClientInfo on each call, so it picks up the token
                    // MyHttpManager holds at that moment, not the one at connect time.
                    ClientInfo info = new ClientInfo();
                    info.setToken(MyHttpManager.token);
                    info.setAppKey(StoragePaths.AppKeys.appId);
                    info.setAppSource(getChannel(null));
                    info.setAppVersion(DensityUtils.getVersionName(ConfigManager.getApplication()));
                    info.setIdentify(user.mUserID);
                    return info;
                })
                .build());
    }

    /**
     * Runs the exit callbacks that screens registered and forgets them, then posts the logged-out
     * signal (Envelope 1), on which the main screen drops the user, the saved user and the token.
     */
    public static void logout() {
        List<Runnable> callbacks;
        synchronized (exitCallbacks) {
            // The list is copied and cleared under the lock, and the callbacks run outside it. A
            // callback can therefore register another without a ConcurrentModificationException,
            // and that new one waits for the next logout.
            callbacks = new ArrayList<>(exitCallbacks);
            exitCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
        // Posted only after every callback has returned. An exception thrown by a callback stops
        // the loop before this line.
        EventBus.post(new Envelope(1, true));
    }

    /**
     * callback runs once, at the next logout.
     */
    public static void registerExitCallback(Context context, Runnable callback) {
        synchronized (exitCallbacks) {
            // Duplicates are kept, so a Runnable registered twice runs twice at the next logout.
            exitCallbacks.add(callback);
        }
    }

    public static boolean hasFlytoFile() {
        // The disk is checked on each call and nothing is cached.
        return new File(FLYTO_FILE).exists();
    }

    /**
     * Reads channel and extra of the config file into StoragePaths.AppKeys, when the file exists.
     */
    public static void loadFlytoConfig() {
        if (!hasFlytoFile()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(FLYTO_FILE)) {
            // Properties.load reads key=value lines in ISO-8859-1.
            properties.load(in);
        } catch (IOException e) {
            LogUtils.error(TAG, "loadFlytoConfig", e);
            // After a read error, channel and extra keep their current values.
            return;
        }
        // A missing key keeps the current value as its default. With a file holding only
        // channel=x, channel becomes x and extra is unchanged.
        StoragePaths.AppKeys.channel = properties.getProperty("channel", StoragePaths.AppKeys.channel);
        StoragePaths.AppKeys.extra = properties.getProperty("extra", StoragePaths.AppKeys.extra);
    }

    public static String getChannel(Application app) {
        // Returns whatever loadFlytoConfig last left in AppKeys, so the file's channel counts only
        // once that method has run.
        return StoragePaths.AppKeys.channel;
    }

    /**
     * The region the user belongs to, as the country picker set it.
     */
    public static String getUserIdentity() {
        return AppPrefs.getInstance().getLocale();
    }

    /**
     * The MAC address of the wifi interface, or "" when unknown.
     */
    public static String getMacAddress(Context app) {
        try {
            WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getConnectionInfo can return null. The resulting NullPointerException, like a
            // SecurityException, falls to the catch and gives "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Hands memory back when the system runs low: drops the decoded images held in memory.
     */
    public static void shrinkMemory() {
        // Guarded because Fresco's image pipeline is only available after Fresco has been
        // initialized.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /**
     * Global state that the main screen needs: the app-wide config; the IM screens open once it is set.
     */
    public static void initGlobal() {
        ConfigManager.getInstance();
        // mbInited is set only after ConfigManager.getInstance has returned.
        OasisAPP.mbInited = true;
    }

    public static void startLocationListening() {
        LocationComponent location = Router.getInstance().getComponent(LocationComponent.class);
        // Does nothing when no LocationComponent is registered, e.g. before registerComponents has
        // run.
        if (location != null) {
            location.startLocation();
        }
    }

    /**
     * Called right after a full-screen page is opened or closed: the switch runs with no animation.
     */
    public static void skipTransitionAnimation(Context context) {
        // overridePendingTransition only affects the switch started or finished just before it. A
        // non-Activity context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * True when a user is logged in; otherwise opens the login screen (extra tells it where from).
     */
    public static boolean checkLogin(Context context, String extra) {
        if (LoginManager.getInstance().isUserLoggedIn()) {
            return true;
        }
        // The login screen is started on top, and the caller should stop its action on false.
        ActivityNavigator.startLogin(context, extra, false);
        return false;
    }

    /**
     * Opens the recharge page.
     */
    public static void handleActivity(FragmentActivity activity) {
        // The page title is the my_account string.
        ActivityNavigator.openH5(activity, MyHttpManager.getH5Url(5), activity.getString(R.string.my_account));
    }

    /**
     * Kills the process after starting the launcher activity again.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the old task's activities, so the launcher
            // activity starts in a fresh task. The process is killed even when no launch intent
            // was found.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void joinQQGroup(Activity activity, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // With no app to handle the uri, startActivity throws ActivityNotFoundException, a
            // RuntimeException, which is only logged.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "joinQQGroup", e);
        }
    }

    public static void openPersonalHomepage(Context context, long uid) {
        PersonalHomepageActivity.start(context, uid);
    }

    /**
     * Shows the profile card of uid over the top activity (avatar and nickname may be null).
     */
    public static void showUserProfile(Context context, long uid, String avatar, String nickname) {
        // A context that is not a FragmentActivity falls back to the top activity of
        // ActivityStack. If that is not a FragmentActivity either, no card is shown.
        Activity activity = context instanceof FragmentActivity ? (Activity) context : ActivityStack.getTopActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        UserProfileDialog dialog = new UserProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("simpleProfile", new UserProfileDialog.UserSimpleProfile(uid, avatar, nickname, true, false));
        dialog.setArguments(bundle);
        dialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /**
     * Asks a user whose account has no phone bound (a third-party login) to bind one.
     */
    public static void showBindTipsDialog(Context context, CancelListener listener) {
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        // Nothing is shown, and listener is never called, when the context is not a
        // FragmentActivity, no user is held, or mAccountBinder is already true.
        if (context instanceof FragmentActivity && user != null && !user.mAccountBinder) {
            BindTipsDialog dialog = new BindTipsDialog();
            dialog.setInfoCallback(listener);
            dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Tells the user, over the top activity, that adolescent mode keeps this function closed.
     */
    public static void showAdolescentRestrictDialog() {
        Activity activity = ActivityStack.getTopActivity();
        // Nothing is shown when the top activity is not a FragmentActivity.
        if (activity instanceof FragmentActivity) {
            AdolescentFunctionRestrictDialog.newInstance(null).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    public static BaseDialog showH5Dialog(FragmentManager manager, String url, String key, int width, int height, int duration) {
        H5CenterDialog dialog = new H5CenterDialog();
        Bundle bundle = new Bundle();
        // H5DialogOptions takes its values in the order url, width, height, duration, key, not in
        // this method's order url, key, width, height, duration.
        bundle.putSerializable("H5DialogOptions", new H5DialogOptions(url, width, height, duration, key));
        dialog.setArguments(bundle);
        dialog.showDialog(manager);
        // The dialog is returned so the caller can dismiss it later.
        return dialog;
    }

    public static void showBottomTipsDialog(FragmentManager manager, String title, String content, String yesText,
                                            TipsInfo.TIPS_TYPE type, OnActionListener listener) {
        TipsInfo info = new TipsInfo();
        info.setTitle(title);
        info.setContent(content);
        info.setYesText(yesText);
        info.setType(type);
        TipsBottomDialog dialog = TipsBottomDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tips_info", info);
        dialog.setArguments(bundle);
        // The listener is set on the dialog instance and is not stored in the bundle.
        dialog.setActionListener(listener);
        dialog.showDialog(manager);
    }

    public static void showNormalBottomTipsDialog(FragmentManager manager, String title, String content, String yesText,
                                                  OnActionListener listener) {
        showBottomTipsDialog(manager, title, content, yesText, TipsInfo.TIPS_TYPE.NORMAL, listener);
    }

    public static void showOptionTipsDialog(FragmentManager manager, String title, String content, String yesText,
                                            String noText, OptionTipsDialog.TipsDialogListener listener) {
        OptionTipsInfo info = new OptionTipsInfo();
        info.setTitle(title);
        info.setContent(content);
        info.setYesText(yesText);
        info.setNoText(noText);
        OptionTipsDialog dialog = new OptionTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("optiontipsinfo", info);
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        dialog.showDialog(manager);
    }

    /**
     * The two-button tips dialog where only "yes" does something.
     */
    public static void showOptionTipsDialog(FragmentManager manager, String title, String content, String yesText,
                                            OnActionListener onYes) {
        // The no-button text comes from the application's dialog_tip_cancel string, and onNo does
        // nothing.
        showOptionTipsDialog(manager, title, content, yesText, ConfigManager.getApplication().getString(R.string.dialog_tip_cancel),
                new OptionTipsDialog.TipsDialogListener() {
                    @Override
                    public void onYes() {
                        onYes.onAction();
                    }

                    @Override
                    public void onNo() {
                    }
                });
    }

    /**
     * A JSON object of the given key/value pairs, as text.
     */
    public static String toJsonString(Object[] pairs) {
        JSONObject json = new JSONObject();
        try {
            // The condition i + 1 < length drops an unpaired last element, so {"a", 1, "b"} gives
            // {"a":1}. Keys pass through String.valueOf, so a null key becomes "null".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (org.json.JSONException e) {
            LogUtils.error(TAG, "toJsonString", e);
        }
        return json.toString();
    }

    /**
     * Date of time (ms) as yyyy-MM-dd.
     */
    public static String formatDate(long time) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. It uses the
        // device's default time zone: 0 gives "1970-01-01" in UTC but "1969-12-31" at UTC-5.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * True when version (dotted numbers, e.g. "2.10.1") is at least least.
     */
    public static boolean isVersionAtLeast(String version, String least) {
        // A null version or least gives an empty array, so every part of it counts as 0.
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = least == null ? new String[0] : least.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                // The first differing part decides. "2.10.1" against "2.9" compares 10 with 9 and
                // returns true, although a text compare would rank "10" below "9".
                return x > y;
            }
        }
        // All parts are equal once missing parts count as 0, so "2.1" against "2.1.0" is true.
        return true;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // A non-numeric part such as "1-beta", or the empty part from "", counts as 0.
            return 0;
        }
    }

    /**
     * chmod of path, e.g. chmod("666", path); false when it fails.
     */
    public static boolean chmod(String mode, String path) {
        try {
            // exec with an argument array passes path as a single argument even if it contains
            // spaces. waitFor blocks until chmod exits, and only exit code 0 gives true.
            return Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            LogUtils.error(TAG, "chmod " + path, e);
            return false;
        }
    }

    /**
     * Unpacks the zip file into dir; false on any failure.
     */
    public static boolean unzip(String zipPath, String dir) {
        File root = new File(dir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            String rootPath = root.getCanonicalPath();
            byte[] buf = new byte[8192];
            // Entries are handled in stream order. The stream closes when the try block ends,
            // early returns included.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry whose name resolves outside dir, e.g. "../a.txt", ends the unpack with
                // false, and files written before it stay on disk. The separator suffix keeps a
                // sibling such as "dir2" from passing as inside "dir".
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because their directory entries may be missing
                // or may come later in the stream.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, which ends the copy of that
                    // entry only.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "unzip " + zipPath, e);
            return false;
        }
    }

    /**
     * Downloads url into path in the background, unless path already exists.
     */
    public static void downloadCacheFile(String url, String path) {
        // An existing path is never downloaded again, whether or not its file is complete.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || new File(path).exists()) {
            return;
        }
        RxExecutor.post(null, EventThread.IO, () -> {
            HttpClient http = Router.getInstance().getComponent(HttpClient.class);
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // With no HttpClient registered, or when the download fails, the partly written
                // file is deleted so that a later call tries again.
                if (http == null || !http.download(url, out)) {
                    file.delete();
                }
            } catch (IOException e) {
                file.delete();
            }
        });
    }

    /**
     * Size of the app's caches in MB, one decimal.
     */
    public static String getCacheSize() {
        long bytes = 0;
        for (File dir : cacheDirs()) {
            bytes += sizeOf(dir);
        }
        // For example, 1,572,864 bytes gives "1.5". Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f", bytes / 1024f / 1024f);
    }

    /**
     * Empties the same folders that getCacheSize measures.
     */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            delete(dir);
        }
    }

    private static File[] cacheDirs() {
        // The app's internal cache dir and the two StoragePaths cache dirs.
        return new File[]{ConfigManager.getApplication().getCacheDir(), new File(StoragePaths.thumbCacheDir),
                new File(StoragePaths.webCacheDir)};
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable folder. Only a
        // plain file adds its length.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Deletion goes depth first, so each folder is already empty when its own
                    // delete runs. The folder passed in is kept.
                    delete(f);
                }
                f.delete();
            }
        }
    }
}

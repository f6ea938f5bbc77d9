/*
 * Collects device and app details for the router and caches each value in a field after its first
 * lookup. The constructor copies Build fields into deviceMap. init then loads the persisted
 * values, derives the IMEI, identifier and KSDevice-based ids, starts the asynchronous FS lookup,
 * and reads the RAM size. identifier, deviceds and key_device_ram are written to SharedPreferences
 * once computed. Most getters are synchronized on the instance, so init can call them reentrantly
 * while other callers wait.
 */
package com.miroro.oasis.component;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.MiroroHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jalvebex.core.KSDevice;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.DeviceComponent;

/**
 * Device details for the router. Build fields are gathered once at construction. The other values
 * are derived lazily and cached in fields. identifier, deviceds and key_device_ram are also
 * persisted in "com_jalvebex_vplayer_prefs", so they survive restarts.
 */
@SuppressLint("HardwareIds")
public class DeviceImpl implements DeviceComponent {

    /**
     * Starts with Build fields under "device_*" keys, and gains device_id and device_mac when the
     * KSDevice is first built. getDeviceExtra returns this same map object, so callers see those
     * later entries.
     */
    private final HashMap<String, String> deviceMap;
    /**
     * Built once by whichever of getDeviceCS or getDeviceDS runs first, then shared by both.
     */
    private KSDevice ksDevice = null;
    private String apkSource = null;
    /**
     * 0 means not loaded yet; one package lookup fills both versionCode and versionName.
     */
    private int versionCode = 0;
    private String versionName = null;

    private String imei = null;
    private String deviceRam = null;  //内存信息
    private String deviceCS = null;
    private String deviceDS = null;
    /**
     * Written from the checkDevice callback and read by the unsynchronized getDeviceFS, so
     * volatile keeps the write visible; it stays null until that callback runs.
     */
    private volatile String deviceFS = null;
    private String identifier = null;  //唯一标示

    public DeviceImpl() {
        deviceMap = new HashMap<>();
        deviceMap.put("device_board", Build.BOARD);
        deviceMap.put("device_brand", Build.BRAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS is in preference order; a device with only one ABI gets "" as the
            // second.
            deviceMap.put("device_cpuabi", Build.SUPPORTED_ABIS[0]);
            deviceMap.put("device_cpuabi2", Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "");
        } else {
            deviceMap.put("device_cpuabi", Build.CPU_ABI);
            deviceMap.put("device_cpuabi2", Build.CPU_ABI2);
        }
        deviceMap.put("device_devicename", Build.DEVICE);
        deviceMap.put("device_display", Build.DISPLAY);
        deviceMap.put("device_finger", Build.FINGERPRINT);
        deviceMap.put("device_hardware", Build.HARDWARE);
        deviceMap.put("device_versionid", Build.ID);
        deviceMap.put("device_model", Build.MODEL);
        deviceMap.put("device_manufacturer", Build.MANUFACTURER);
        deviceMap.put("device_product", Build.PRODUCT);
        deviceMap.put("device_tags", Build.TAGS);
        deviceMap.put("device_type", Build.TYPE);
        deviceMap.put("device_user", Build.USER);
        deviceMap.put("device_release", Build.VERSION.RELEASE);
        deviceMap.put("device_codename", Build.VERSION.CODENAME);
        deviceMap.put("device_incremental", Build.VERSION.INCREMENTAL);
        deviceMap.put("device_api_int", "" + Build.VERSION.SDK_INT);
        deviceMap.put("device_serial", Build.SERIAL);
        deviceMap.put("device_host", Build.HOST);
    }

    /**
     * Persisted values are loaded first so the getters below return them instead of generating new
     * ones. getDeviceCS must run before checkDevice, because its result is passed in. On a first
     * run, getIdentifier runs before device_mac is in deviceMap, so makeIdentifier reads the MAC
     * itself.
     */
    @Override
    public synchronized void init(Application application) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
        identifier = sharedPreferences.getString("identifier", null);
        deviceDS = sharedPreferences.getString("deviceds", null);
        deviceRam = sharedPreferences.getString("key_device_ram", null);
        getIMEI();
        getIdentifier();
        getDeviceCS();
        getDeviceDS();
        // The FS value arrives through the callback, possibly after init returns, so getDeviceFS
        // may still return null right after init.
        MiroroHelper.checkDevice(application, deviceCS, new MiroroHelper.FsCallback() {
            @Override
            public void fsgot(String fs) {
                DeviceImpl.this.deviceFS = fs;
            }
        });
        getDeviceRam();
    }

    @Override
    public void destroy() {

    }

    /**
     * Reads the channel from the APK's META-INF entries once and caches any non-empty result; with
     * no matching entry it falls back to "200" and caches that.
     */
    @Override
    public synchronized String getApkSource() {
        if (!TextUtils.isEmpty(apkSource))
            return apkSource;
        apkSource = getChannelFromMetaInf(Router.getApplication(), "CHANNEL");
        if (TextUtils.isEmpty(apkSource))
            apkSource = "200";
        return apkSource;
    }

    /**
     * Returns the cached code when positive; otherwise it queries PackageManager and also fills
     * versionName. It returns 0 when the application is null or the package is not found, and
     * leaves the cache unset so a later call retries.
     */
    public int getVersionCode() {
        if (versionCode > 0)
            return versionCode;
        Application application = Router.getApplication();
        if (null == application) {
            Router.getLogger().error("Router", "get Version code, applicaiton is null");
            return 0;
        }
        PackageManager pm = application.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packInfo != null) {
                versionCode = packInfo.versionCode;
                versionName = packInfo.versionName;
                return versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    /**
     * Same lookup as getVersionCode, keyed on an empty versionName, and it returns "" on failure.
     */
    @Override
    public String getVersionName() {
        if (!TextUtils.isEmpty(versionName))
            return versionName;
        Application application = Router.getApplication();
        if (null == application) {
            Router.getLogger().error("Router", "get Version name, applicaiton is null");
            return "";
        }
        PackageManager pm = application.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packInfo != null) {
                versionCode = packInfo.versionCode;
                versionName = packInfo.versionName;
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Any non-null value is cached, including "", so a missing permission on the first call fixes
     * the result at "" until refreshPermission runs.
     */
    @Override
    public String getIMEI() {
        if (imei != null)
            return imei;
        Application application = Router.getApplication();
        // The device id is read only when READ_PHONE_STATE is granted to this process; an
        // exception from TelephonyManager is logged and leaves imei null.
        if (PackageManager.PERMISSION_GRANTED == application.checkPermission("android.permission.READ_PHONE_STATE", android.os.Process.myPid(), android.os.Process.myUid())) {
            try {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                LogUtils.error("DeviceImpl", "read phone state", e);
            }
        }
        if (imei == null)
            imei = "";
        return imei;
    }

    /**
     * Checks the field, then the preferences, and only then parses /proc/meminfo. A failed read
     * gives "0", which is non-empty, so it is stored and not recomputed later.
     */
    @Override
    public String getDeviceRam() {
        if (TextUtils.isEmpty(deviceRam)) {
            SharedPreferences sharedPreferences = Router.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
            deviceRam = sharedPreferences.getString("key_device_ram", null);
            if (TextUtils.isEmpty(deviceRam)) {
                // Example: "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000, stored as the
                // string "2097152000".
                deviceRam = String.valueOf(readMemInfoBytes(MEMTOTAL));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("key_device_ram", deviceRam);
                editor.apply();
            }
        }
        return deviceRam;
    }

    /**
     * The CS id is not persisted and comes from KSDevice on each process start. If building the
     * KSDevice or reading its id throws, the error is logged, null is returned, and the next call
     * tries again.
     */
    public synchronized String getDeviceCS() {
        if (TextUtils.isEmpty(deviceCS)) {
            try {
                // ANDROID_ID and the MAC address are added to deviceMap before KSDevice.setDevice,
                // so the KSDevice receives them along with the Build fields.
                if (null == ksDevice) {
                    Application application = Router.getApplication();
                    //补充设备id信息
                    String deviceId = android.provider.Settings.Secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    deviceMap.put("device_id", deviceId);
                    String deviceMac = getLocalMacAddress(application);
                    deviceMap.put("device_mac", deviceMac);

                    ksDevice = new KSDevice();
                    ksDevice.setDevice(Router.getApplication(), deviceMap);
                }
                deviceCS = ksDevice.getDeviceId();
            } catch (Exception e) {
                Router.getLogger().error("Router", "device getDeviceCS failed", e);
            }
        }
        return deviceCS;
    }

    /**
     * Looks in the field, then the "deviceds" preference, and only then asks KSDevice, building it
     * the same way getDeviceCS does if needed. A new value is persisted, so later runs reuse it.
     */
    @Override
    public synchronized String getDeviceDS() {
        if (TextUtils.isEmpty(deviceDS)) {
            try {
                SharedPreferences sharedPreferences = Router.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
                deviceDS = sharedPreferences.getString("deviceds", null);
                if (TextUtils.isEmpty(deviceDS)) {
                    if (null == ksDevice) {
                        Application application = Router.getApplication();
                        //补充设备id信息
                        String deviceId = android.provider.Settings.Secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        deviceMap.put("device_id", deviceId);
                        String deviceMac = getLocalMacAddress(application);
                        deviceMap.put("device_mac", deviceMac);

                        ksDevice = new KSDevice();
                        ksDevice.setDevice(Router.getApplication(), deviceMap);
                    }
                    // Whatever getDS returns is written to preferences, even an empty value; an
                    // empty value makes later calls try KSDevice again.
                    deviceDS = ksDevice.getDS();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("deviceds", deviceDS);
                    editor.apply();
                }
            } catch (Exception e) {
                Router.getLogger().error("Router", "device getDeviceDS failed", e);
            }
        }
        return deviceDS;
    }

    /**
     * Never computes anything; it only reports what the checkDevice callback delivered.
     */
    @Override
    public String getDeviceFS() {
        return deviceFS;
    }

    @Override
    public Map<String, String> getDeviceExtra() {
        // Returns the internal map itself, not a copy.
        return deviceMap;
    }

    private static final String MEM_INFO_PATH = "/proc/meminfo"; //内存信息文件
    private static final String MEMTOTAL = "MemTotal"; //总内存



    /**
     * The identifier is generated once, persisted, and reused on later runs; makeIdentifier runs
     * only when both the field and the preference are empty.
     */
    public synchronized String getIdentifier() {
        if (TextUtils.isEmpty(identifier)) {
            SharedPreferences sharedPreferences = Router.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
            identifier = sharedPreferences.getString("identifier", null);
            if (TextUtils.isEmpty(identifier)) {
                identifier = makeIdentifier();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("identifier", identifier);
                editor.apply();
            }
        }
        return identifier;
    }

    /**
     * Re-reads the device id unconditionally, which replaces an earlier "" once READ_PHONE_STATE
     * has been granted.
     */
    public void refreshPermission() {
        final Application application = Router.getApplication();
        if (PackageManager.PERMISSION_GRANTED == application.checkPermission("android.permission.READ_PHONE_STATE", android.os.Process.myPid(), android.os.Process.myUid())) {
            try {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                LogUtils.error("DeviceImpl", "read phone state", e);
            }
        }
        if (imei == null)
            imei = "";
    }

    /**
     * Scans every entry of the installed APK and takes the first name that starts with "META-INF/"
     * plus encryptName. An IOException is printed, the zip is closed in finally, and the result is
     * "".
     */
    private String getChannelFromMetaInf(Context context, String encryptName) {
        String channel = "";
        ZipFile apkZipFile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            String metaInfChenal = "META-INF/" + encryptName;
            apkZipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = apkZipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                if (entryName.startsWith(metaInfChenal)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apkZipFile != null) {
                try {
                    apkZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps everything after the first underscore. For example, "META-INF/CHANNEL_abc_1" gives
        // "abc_1". A name with no underscore, or no match at all, gives "".
        String[] split = channel.split("_");
        if (split.length >= 2) {
            channel = channel.substring(split[0].length() + 1);
        } else {
            channel = "";
        }
        return channel;
    }

    private String getLocalMacAddress(Context context) {
        return KasUtil.getMacAddress(context);
    }

    /**
     * Hashes the IMEI, the MAC and the current time in milliseconds into a non-negative decimal
     * string. Because of the time, each call yields a different value, which is why getIdentifier
     * persists the first one.
     */
    private String makeIdentifier() {
        String imei = getIMEI();
        // This is null until getDeviceCS or getDeviceDS has added the MAC, so the MAC is then read
        // directly.
        String mac = deviceMap.get("device_mac");
        if (TextUtils.isEmpty(mac)) {
            mac = getLocalMacAddress(Router.getApplication());
        }
        long time = System.currentTimeMillis();
        String builder = "";
        if (!TextUtils.isEmpty(imei)) {
            builder += imei;
        }
        if (!TextUtils.isEmpty(mac)) {
            builder += mac;
        }
        builder += String.valueOf(time);
        int intIdentifier = builder.hashCode();
        String finalIdentifier = String.valueOf(Math.abs(intIdentifier));
        // Math.abs(Integer.MIN_VALUE) stays negative. Widening to long first gives 2147483648
        // instead of "-2147483648".
        if (intIdentifier == Integer.MIN_VALUE) {
            finalIdentifier = String.valueOf(Math.abs(Long.valueOf(intIdentifier)));
        }
        return finalIdentifier;
    }

    /**
     * 获得内存信息
     */
    private static long readMemInfoBytes(String field) {
        // Returns the numeric field of the first /proc/meminfo line containing the field name,
        // converted from kB to bytes. A missing line, unreadable file or bad number gives 0.
        FileReader fileReader = null;

        try {
            fileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            String line;
            while (null != (line = bufferedReader.readLine())) {
                if (line.contains(field)) {
                    // Splitting on whitespace puts the number at index 1, after the "MemTotal:"
                    // label.
                    return (Long.valueOf(line.split("\\s+")[1]) * 1024L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }
}

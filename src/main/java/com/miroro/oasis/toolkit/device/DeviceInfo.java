/*
 * Produces two cached device identifiers. getDeviceSign digests a fixed prefix followed by
 * hardware, serial, Android ID, MAC and board values; getDsToken takes its token from memory, then
 * from preferences, then from a KSDevice built from AppConfig.deviceParams, and saves it to
 * preferences. Both methods also write device_id and device_mac into the shared
 * AppConfig.deviceParams map.
 */
package com.miroro.oasis.toolkit.device;

import android.os.Build;
import android.provider.Settings;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.AppConfig;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.utils.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import jalvebex.core.KSDevice;

public class DeviceInfo {

    private static volatile DeviceInfo instance;
    private String deviceSign;
    private String dsToken;
    private KSDevice ksDevice;

    /**
     * Double-checked locking on the volatile field ensures that only one instance is created
     * across threads.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public String getDeviceSign() {

        try {
            // Computed once; later calls return the cached field. If the value is still null or
            // empty, it is computed again.
            if (AppUtils.isNullOrNullString(deviceSign)) {
                String androidId = Settings.Secure.getString(ConfigManager.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                Map<String, String> deviceInfo = new LinkedHashMap<>();
                AppConfig.deviceParams.put("device_id", androidId);
                AppConfig.deviceParams.put("device_mac", KasUtil.getMacAddress(ConfigManager.getApplication()));
                deviceInfo.put("device_hardware", Build.HARDWARE);
                deviceInfo.put("device_serial", Build.SERIAL);
                deviceInfo.put("device_id", androidId);
                deviceInfo.put("device_mac", KasUtil.getMacAddress(ConfigManager.getApplication()));
                deviceInfo.put("device_board", Build.BOARD);
                StringBuilder deviceSB = new StringBuilder();
                String androidId2 = "DEVICE_SIGN_SALT_PLACEHOLDER";
                deviceSB.append(androidId2);
                // LinkedHashMap keeps insertion order, so the string is always built as prefix,
                // then "^*^device_hardwareU_U" plus its value, then the serial, id, MAC and board
                // entries in that order, before being digested.
                for (String key : deviceInfo.keySet()) {
                    deviceSB.append("^*^");
                    deviceSB.append(key);
                    deviceSB.append("U_U");
                    deviceSB.append(deviceInfo.get(key));
                }
                deviceSign = CryptoUtils.digest(deviceSB.toString());
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed and the current field, which may be
            // null, is returned.
            e.printStackTrace();
        }
        return deviceSign;
    }

    public String getDsToken() {
        if (AppUtils.isNullOrNullString(dsToken)) {
            dsToken = AppPrefs.getInstance().deviceDs;
            if (AppUtils.isNullOrNullString(dsToken)) {
                try {
                    if (ksDevice == null) {
                        String androidId = Settings.Secure.getString(ConfigManager.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                        AppConfig.deviceParams.put("device_id", androidId);
                        AppConfig.deviceParams.put("device_mac", KasUtil.getMacAddress(ConfigManager.getApplication()));
                        ksDevice = new KSDevice();
                        // The KSDevice is built once from the shared params and reused by later
                        // calls.
                        ksDevice.setDevice(ConfigManager.getApplication(), AppConfig.deviceParams);
                    }
                    dsToken = ksDevice.getDS();
                } catch (Exception e) {

                }
                // The value is saved even when getDS threw; in that case an empty or null token is
                // stored, and the next call tries again.
                AppPrefs.getInstance().setDeviceDs(dsToken);
            }
        }
        return dsToken;
    }
}

/*
 * Builds and reads fs strings: an id followed by three 0/1 flags for root, emulator and an
 * installed Xposed installer package. getFS runs all three checks on each call, and getInfo parses
 * one flag back out of a string.
 */
package com.jalvebex.miroro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * 设备环境检测. fs串由设备标识和三个标志组成, 例如"abc,0,1,0":
 * 1 已root, 2 模拟器, 3 被hook(装有Xposed)
 */
public class Tell {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    public static String getFS(Context context, String id) {
        return id + "," + flag(isRooted()) + "," + flag(isEmulator()) + "," + flag(isHooked(context));
    }

    /**
     * Flag 1, 2 or 3 of an fs string, counted from its end so that the id may hold commas.
     */
    public static boolean getInfo(String fs, int index) {
        if (fs == null) return false;
        // Limit -1 keeps trailing empty parts, so the flags always sit in the last three
        // positions.
        String[] parts = fs.split(",", -1);
        // For "a,b,0,1,0" (5 parts), index 2 gives 5-4+2=3, the emulator flag "1"; index 1 gives
        // part 2 and index 3 gives part 4.
        int i = parts.length - 4 + index;
        // Index 0 or below is refused, and i>0 keeps at least one part for the id; an index above
        // 3 runs past the end and reads false.
        return index > 0 && i > 0 && i < parts.length && "1".equals(parts[i]);
    }

    private static String flag(boolean set) {
        return set ? "1" : "0";
    }

    private static boolean isRooted() {
        // A build signed with test keys counts as rooted without looking for an su binary.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || new File("/dev/qemu_pipe").exists();
    }

    private static boolean isHooked(Context context) {
        try {
            // Only whether this package is installed matters; NameNotFoundException means it is
            // absent.
            context.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

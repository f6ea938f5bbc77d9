/*
 * Wakes the screen and reports whether the keyguard is showing, using system services of the
 * Application from AppUtils.getApplication.
 */
package com.miroro.zues.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 电源锁工具，用于唤醒屏幕。
 */
public class KeyguardUtils {

    /**
     * Disables the keyguard through a new KeyguardLock, then acquires and at once releases a dim
     * wake lock whose ACQUIRE_CAUSES_WAKEUP flag turns the screen on.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpScreen() {
        Context context = AppUtils.getApplication();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "flyto:awaketag");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * 判断系统是否处于上锁状态。
     *
     * @return true-系统屏幕处于已上锁状态，否则false。
     */
    public static boolean isKeyguardLocked() {
        Context context = AppUtils.getApplication();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns false when the keyguard service is unavailable.
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}

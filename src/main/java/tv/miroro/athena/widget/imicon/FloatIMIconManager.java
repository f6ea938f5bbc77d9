/*
 * Eagerly created singleton holding a single background flag. onAppResumed clears the flag, and
 * checkAppInBackground recomputes it from the system's running-process list.
 */
package tv.miroro.athena.widget.imicon;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 记录应用是否退到后台，IM 页面在 onResume/onPause 时通知
 */
public class FloatIMIconManager {
    private static final FloatIMIconManager INSTANCE = new FloatIMIconManager();

    private boolean inBackground;

    public static FloatIMIconManager getInstance() {
        return INSTANCE;
    }

    public void onAppResumed() {
        inBackground = false;
    }

    /**
     * 没有本应用的前台进程时记为后台
     */
    public void checkAppInBackground(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list leaves foreground false, so the app then counts
        // as in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        boolean foreground = false;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only a process named exactly like the package counts, so other processes with
                // suffixed names never mark the app as in the foreground.
                if (info.processName.equals(activity.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                }
            }
        }
        inBackground = !foreground;
    }
}

package com.miroro.zues.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, as AppUtils' tracker records them.
 */
public class ActivityStack {
    /** @return the newest activity that is not finishing, or null */
    public static Activity getTopActivity() {
        return AppUtils.getTracker().findTopActivity();
    }

    /** @return a copy, oldest first */
    public static List<Activity> getActivities() {
        return new ArrayList<>(AppUtils.getActivities());
    }

    /**
     * Once current is destroyed, hands the activity then on top to callback (null when none).
     */
    public static void runOnNextActivity(Activity current, AppUtils.ActivityDestroyListener callback) {
        AppUtils.getTracker().addDestroyListener(current, destroyed -> callback.onActivityDestroyed(getTopActivity()));
    }
}

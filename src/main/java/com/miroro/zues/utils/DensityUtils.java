package com.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.miroro.zues.R;

/**
 * Screen sizes and unit conversion, plus the device and activity helpers the screens share
 * (network state, version, full screen, transition animations).
 */
public class DensityUtils {
    private static Point screenSize;

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Converts with the system display metrics, for code that holds no context. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** @param unit a TypedValue.COMPLEX_UNIT_* constant */
    public static int applyDimension(int unit, float value, Context context) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /** Measures the view unbounded and returns its wanted width. */
    public static int measureWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    /** The screen size in pixels, read once and kept until {@link #initScreen}. */
    public static Point getScreenSize(Context context) {
        if (screenSize == null) {
            initScreen(context);
        }
        return new Point(screenSize);
    }

    /** Reads the screen size again, e.g. before a screen of another orientation starts. */
    public static void initScreen(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        screenSize = size;
    }

    /** @return screen height / width */
    public static double getScreenAspectRatio(Context context) {
        Point size = getScreenSize(context);
        return (double) Math.max(size.x, size.y) / Math.min(size.x, size.y);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(AppUtils.getApplication());
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** @return the app's versionName, or "" when it cannot be read */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("DensityUtils", "no package info", e);
            return "";
        }
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Call right after startActivity (enter: the new screen slides in from the right) or after
     * finish (the closing screen slides out to the right).
     */
    public static void setActivityAnimation(Activity activity, boolean enter) {
        if (enter) {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_right, R.anim.commonres_activity_exit_left);
        } else {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_left, R.anim.commonres_activity_exit_right);
        }
    }
}

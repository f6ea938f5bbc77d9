package com.miroro.oasis.toolkit.context;

import android.content.Context;

import com.miroro.oasis.ConfigManager;

public class ContextUtils {

    public static String getAppContext(Context context) {
        if (context == null) {
            ConfigManager.getApplication().getApplicationContext();
        }
        return null;
    }
}

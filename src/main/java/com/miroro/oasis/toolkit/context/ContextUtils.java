/*
 * Returns the application context for a given context, falling back to ConfigManager's application
 * when the argument is null.
 */
package com.miroro.oasis.toolkit.context;

import android.content.Context;

import com.miroro.oasis.ConfigManager;

public class ContextUtils {

    public static Context getAppContext(Context context) {
        if (context == null) {
            return ConfigManager.getApplication().getApplicationContext();
        }
        return context.getApplicationContext();
    }
}

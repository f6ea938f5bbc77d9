/*
 * Holds process-wide client settings: network-availability flags, a string parameter map, a shared
 * Application reference and a lazily loaded default typeface. Instance fields are reached through
 * getInstance(), while the Application and typeface are static and survive release().
 */
package com.miroro.oasis;

import android.app.Application;
import android.graphics.Typeface;

import java.util.HashMap;

public class ConfigManager{
    private final String TAG ="KasConfigManager";

    public boolean wifi = false;
    public boolean gprs = false;
    public boolean ethernet = false;
    public boolean enabled = false;
    public boolean enabledForIp = false;
    public int state = 0;
    public HashMap<String,String> params = new HashMap<>();
    public int type=-1;
    private boolean inited = false;
    public static boolean debug = false;

    private static volatile ConfigManager instance;
    private static Application application;
    private static Typeface defaultTypeface;

    public ConfigManager(){}

    /**
     * Creates the shared instance on first use, or again after release() has cleared it.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                instance = new ConfigManager();
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    private void reset(){
    }

    /**
     * Wi-Fi wins over mobile data, so wifi=true and gprs=true gives "w". When both are false the
     * result is "n", whatever ethernet holds.
     */
    public String getNetworkType() {
        String type = "n";
        if (wifi)
            type = "w";
        else if (gprs)
            type = "g";
        return type;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application appContext) {
        application =appContext;
    }

    /**
     * Returns null until setApplication() has run; the first call after that loads the bundled
     * font asset, and later calls reuse it.
     */
    public static Typeface getDefaultTypeface() {
        if (defaultTypeface == null && application != null)
            defaultTypeface = Typeface.createFromAsset(application.getAssets(), "fonts/pmzd.ttf");
        return defaultTypeface;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}

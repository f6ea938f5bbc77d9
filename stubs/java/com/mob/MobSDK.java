// Stand-in for MobSDK (com.mob.sdk:MobSDK, not served).
package com.mob;

import android.content.Context;

/**
 * Mob's SDK core, which ShareSDK needs set up first. The stand-in has nothing to set up.
 */
public class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context) {
    }
}

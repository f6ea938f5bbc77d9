// Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush, not served).
package cn.jpush.android.api;

import android.content.Context;

/**
 * The push service. The stand-in connects to no push server, so the device never registers and
 * its registration id stays empty, as before a first registration.
 */
public class JPushInterface {
    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}

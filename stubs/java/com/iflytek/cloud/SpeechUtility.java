// Stand-in for iFlytek MSC's SpeechUtility (Msc.jar, not served).
package com.iflytek.cloud;

import android.content.Context;

/**
 * Sets up the speech service with the app's parameters.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}

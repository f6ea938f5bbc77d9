// Stand-in for Reyun's Tracking (Reyun TrackingIO SDK, not served).
package com.reyun.tracking.sdk;

import android.content.Context;

/**
 * Install and event tracking. The stand-in reports nothing.
 */
public class Tracking {
    private Tracking() {
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }
}

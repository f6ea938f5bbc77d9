package com.miroro.zues.toolkit.analytics;

import com.miroro.zues.utils.LogUtils;

/**
 * Event tracking entry. Events go to the callback the app sets; before one is set they are only
 * logged.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    private volatile AnalyticsCallback callback;
    private final Tracker tracker = new Tracker();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void setCallback(AnalyticsCallback callback) {
        this.callback = callback;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public class Tracker {
        /**
         * @param keyValues key, value pairs sent with the event
         */
        public void onEvent(String event, String... keyValues) {
            AnalyticsCallback cb = callback;
            if (cb == null) {
                LogUtils.debug(TAG, "no callback, event dropped: " + event);
                return;
            }
            if (keyValues == null || keyValues.length == 0) {
                cb.onEvent(event);
            } else {
                cb.onEvent(event, keyValues);
            }
        }

        /**
         * Reports the feedback of a request, by its id.
         */
        public void feedback(String requestId) {
            onEvent("FEEDBACK", "FB_REQUEST_ID", requestId);
        }
    }
}

package com.miroro.zues.toolkit.analytics;

/**
 * Receives every event that {@link Analytics} tracks; the app sends them to its backend.
 */
public interface AnalyticsCallback {
    void onEvent(String event);

    /**
     * @param keyValues key, value, key, value...
     */
    void onEvent(String event, String... keyValues);
}

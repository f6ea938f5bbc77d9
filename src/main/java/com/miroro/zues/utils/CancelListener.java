/*
 * Callback for a single no-argument cancel notification.
 */
package com.miroro.zues.utils;

public interface CancelListener {
    void onCancel();
}

/*
 * Callback with no arguments that a dialog runs when its confirm action fires.
 */
package com.miroro.oasis.ui.dialog;

public interface OnActionListener {
    void onAction();
}

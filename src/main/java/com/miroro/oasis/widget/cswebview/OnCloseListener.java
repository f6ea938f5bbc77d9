package com.miroro.oasis.widget.cswebview;

/**
 * Called when the page in a {@link CSWebView} asks to be closed.
 */
public interface OnCloseListener {
    /**
     * @param params what the page passed along with the close call
     */
    void onClosed(Object params);
}

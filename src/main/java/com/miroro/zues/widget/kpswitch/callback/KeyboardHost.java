package com.miroro.zues.widget.kpswitch.callback;

/**
 * An activity that hosts a keyboard panel and tells its fragments how to handle it.
 */
public interface KeyboardHost {
    /** Whether keyboard show and hide are reported to the panel's owner. */
    boolean isCallbackEnabled();

    /** Whether the panel keeps one height instead of following the keyboard's. */
    boolean isPanelHeightFixed();

    void setKeyboardHidden(boolean hidden);

    /** The panel's fragment is going away. */
    void onPanelDestroyed();

    boolean isFullScreen();

    boolean isStatusBarHidden();
}

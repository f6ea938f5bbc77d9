package com.miroro.zues.widget.kpswitch;

/**
 * A panel that switches places with the keyboard without the layout jumping: while the keyboard
 * shows the panel keeps out of sight, and it shows again when the keyboard hides.
 */
public interface ISwitchPanel {
    boolean isPanelShown();

    boolean isKeyboardShowing();

    /** Shows the panel at once, whatever the keyboard does. */
    void showPanel();

    /** Lays the panel out again at its current height. */
    void refreshPanel();

    /** Whether the panel's height is known. */
    boolean isPanelReady();
}

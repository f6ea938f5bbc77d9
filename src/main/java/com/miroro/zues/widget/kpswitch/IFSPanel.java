package com.miroro.zues.widget.kpswitch;

/**
 * A panel that takes the keyboard's place at the bottom of the screen.
 */
public interface IFSPanel {
    /** The keyboard's height in px, so the panel can match it. */
    void setPanelHeight(int panelHeight);

    /** @param active true while the keyboard shows */
    void setPanelActive(boolean active);
}

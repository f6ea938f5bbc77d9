/*
 * Named int constants 1 to 3 grouped in a final class; INVITATION_MIC shares the value 1 with
 * NavItem's default style.
 */
package com.miroro.imclient.nav;

public final class NavItemDisplayStyle {
    public static final int INVITATION_MIC = 1;
    public static final int INVITATION_GAME = 2;
    public static final int INVITATION_MICLIVE = 3;
}

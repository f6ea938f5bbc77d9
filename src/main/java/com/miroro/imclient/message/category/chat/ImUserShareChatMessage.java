/*
 * Chat message that shares one navigation entry, reported under the share chat type.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.nav.NavItem;

/**
 * Chat message sharing a navigation entry.
 */
public class ImUserShareChatMessage extends ImUserChatMessage {

    /**
     * Starts as a new NavItem, so getNavItem is non-null until setNavItem is handed null.
     */
    private NavItem navItem = new NavItem();

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_SHARE_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserShareChatMessage{navItem=" + navItem + "} " + super.toString();
    }
}

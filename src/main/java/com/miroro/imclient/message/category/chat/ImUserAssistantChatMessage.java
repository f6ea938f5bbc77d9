/*
 * Chat message from the system assistant, holding its text, a system type number, the sender and a
 * navigation entry. getType reports the assistant chat type, which is kept apart from the ordinary
 * user chat kinds.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;

/**
 * Message of the system assistant.
 */
public class ImUserAssistantChatMessage extends ImUserChatMessage {

    private String content = "";
    private int systemType;
    /**
     * Null until set; unlike navItem it gets no default object.
     */
    private ImUser fromUser;
    /**
     * Starts as a fresh NavItem, so getNavItem is non-null until setNavItem is given null.
     */
    private NavItem navItem = new NavItem();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserAssistantChatMessage{content=" + content + ", systemType=" + systemType + ", fromUser=" + fromUser + ", navItem=" + navItem + "} " + super.toString();
    }
}

/*
 * Chat message that adds a sender user, a list of medals and a navigation item to the shared chat
 * fields. All three start as fresh empty objects, so the getters return non-null values until a
 * setter replaces them.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.medal.ImMedal;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;

import java.util.ArrayList;
import java.util.List;

public class ImUserTencentChatMessage extends ImUserChatMessage {

    /**
     * getType returns this string to name the message type.
     */
    public static final String TYPE_IM_USER_TENCENT_CHAT_MESSAGE = "ImUserTencentChatMessage";

    private ImUser from = new ImUser();
    /**
     * Starts as an empty ArrayList, so a message with no medals in its JSON still has a list to
     * iterate.
     */
    private List<ImMedal> medalList = new ArrayList<>();
    private NavItem navItem = new NavItem();

    public List<ImMedal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<ImMedal> medalList) {
        this.medalList = medalList;
    }

    public ImUser getFrom() {
        return from;
    }

    public void setFrom(ImUser from) {
        this.from = from;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String toString() {
        // The parent's toString is appended so the shared chat fields also appear.
        return "ImUserTencentChatMessage{" +
                "from=" + from +
                ", medalList=" + medalList +
                "，navItem=" + navItem +
                "} " + super.toString();
    }

    @Override
    public String getType() {
        return TYPE_IM_USER_TENCENT_CHAT_MESSAGE;
    }
}

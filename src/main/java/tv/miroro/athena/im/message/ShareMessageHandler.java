/*
 * Reacts to an incoming share chat message only when its navigation item has type 600, showing the
 * anti-addiction dialog through the ChatManager callback; any other message is ignored.
 */
package tv.miroro.athena.im.message;

import com.miroro.imclient.message.category.chat.ImUserShareChatMessage;
import com.miroro.imclient.nav.NavItem;

import tv.miroro.athena.ChatManager;

public class ShareMessageHandler {
    public void handleShareMessage(ImUserShareChatMessage message) {
        if (message == null) {
            return;
        }
        NavItem i = message.getNavItem();
        if (i == null) {
            return;
        }
        if (i.getType() != 600) {
            return;
        }
        ChatManager.getCallback().antiAddictionDialog(i.getAddictionMessage(), i.getAddictionOperation());
    }
}

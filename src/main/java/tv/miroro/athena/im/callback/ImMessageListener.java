/*
 * Receiver for incoming IM traffic: received messages arrive as lists grouped under String keys,
 * followed by signals for sync completion, a changed contact and clearing messages.
 */
package tv.miroro.athena.im.callback;

import java.util.ArrayList;
import java.util.Map;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;

public interface ImMessageListener {

    /**
     * 收到消息
     */
    void onMessagesReceived(Map<String, ArrayList<KasImMessage>> messages);

    void onSyncFinished();

    void onContactChanged(KasImContact contact);

    void clearMessages();
}

/*
 * Default message listener used until the application registers its own; each of its three
 * callbacks only prints the received list or pool to standard output through the collection's
 * toString, so nothing else is done with the messages.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.message.ImMessage;

import java.util.List;
import java.util.Map;

public class DummyAppImMessageListener implements AppImMessageListener {
    @Override
    public void onSingleChatMessageReceived(List<ImMessage> messages) {
        System.out.println("[DummyAppImMessageListener]onSingleChatMessageReceived:" + messages);
    }

    @Override
    public void onMicRoomMessageReceived(List<ImMessage> messages) {
        System.out.println("[DummyAppImMessageListener]onMicRoomMessageReceived:" + messages);
    }

    @Override
    public void onMessageReceived(Map<Integer, List<ImMessage>> messages) {
        System.out.println("[DummyAppImMessageListener]onMessageReceived:" + messages);
    }
}

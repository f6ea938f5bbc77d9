/*
 * Callbacks that hand received messages to the application: single chat lists, mic room lists, or
 * a pool keyed by integer.
 */
package com.miroro.imclient.app;

import com.miroro.imclient.message.ImMessage;

import java.util.List;
import java.util.Map;

public interface AppImMessageListener {

    void onSingleChatMessageReceived(List<ImMessage> message);

    void onMicRoomMessageReceived(List<ImMessage> message);

    void onMessageReceived(Map<Integer, List<ImMessage>> messagePool);
}

/*
 * Checks where one decoded batch goes once parsed: a live-status entry reaches the listener set
 * with setUserLiveStatusListener, and chat entries go to the listener set with setMessageListener
 * by their targetType. Both listeners are set through static calls on ImClientConfig before
 * process runs. The assertions read the lists right after process returns.
 */
package com.miroro.imclient;

import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.RawMessage;
import com.miroro.imclient.message.category.user.ImUserLiveStatusMessage;
import com.miroro.imclient.message.decoder.RawMessageParser;
import com.miroro.imclient.message.dispatch.ImMessageDispatcher;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Where a decoded batch goes: live status to its own listener, the rest by target type.
 */
public class ImMessageDispatcherTest {

    @Test
    public void batchIsRoutedByProcessorAndTargetType() {
        final List<ImUserLiveStatusMessage> live = new ArrayList<>();
        // Each callback adds its name and message count, so a single string comparison checks
        // which callbacks ran, in what order and with how many messages.
        final List<String> calls = new ArrayList<>();
        ImClientConfig.setUserLiveStatusListener(live::add);
        ImClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onSingleChatMessageReceived(List<ImMessage> messages) {
                calls.add("single" + messages.size());
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
                calls.add("mic" + messages.size());
            }

            @Override
            public void onMessageReceived(Map<Integer, List<ImMessage>> messagePool) {
                // The pool is keyed by target type; the two entries with targetType 5 make this
                // record "other[5]2".
                calls.add("other" + messagePool.keySet() + messagePool.get(5).size());
            }
        });
        // The shared tail of each chat entry, closing its object; each entry supplies its own
        // opening brace, type and targetType before it.
        String chat = "\"id\":1,\"notice\":0,\"createdTime\":1,\"user\":{\"uid\":5},\"content\":\"c\"}";
        RawMessage raw = new RawMessage();
        // Protocol 1 is needed: RawMessageParserTest shows the same kind of body under protocol 2
        // parsing to nothing.
        raw.setProtocol(1);
        // Five entries: one live status with notify and an online user, then text chats with
        // target types 1, 3, 5 and 5.
        raw.setContent(("[{\"type\":\"ImUserLiveStatusMessage\",\"status\":1,\"notify\":true,\"user\":{\"uid\":3,\"isOnline\":true}},"
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":1," + chat + ","
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":3," + chat + ","
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":5," + chat + ","
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":5," + chat + "]").getBytes(StandardCharsets.UTF_8));
        ImMessageDispatcher.process(RawMessageParser.parse(raw));

        assertEquals(1, live.size());
        assertTrue(live.get(0).isNotify());
        assertTrue(live.get(0).getUser().isOnline());
        // Expected: one call for type 1, then one for type 3, then one pool call for the rest,
        // holding the two type-5 messages.
        assertEquals("[single1, mic1, other[5]2]", calls.toString());
    }
}

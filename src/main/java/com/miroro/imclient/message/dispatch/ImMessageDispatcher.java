/*
 * Routes a batch of incoming messages. A message whose type has a registered processor goes to
 * that processor at once; every other message is sorted by target type into collections that reach
 * the app listener after the loop. Target types 0 and CHAT_TARGET_PERSONAL go to the single-chat
 * callback, 3 to the room callback, CHAT_TARGET_GROUP is dropped, and any other type is grouped
 * into a map keyed by target type. Each callback fires at most once per batch and only when its
 * collection is non-empty, so an empty batch triggers no callback.
 */
package com.miroro.imclient.message.dispatch;

import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImMessageDispatcher {
    private static ImLogger logger = ImClientConfig.getLogger();

    public static void process(List<ImMessage> messageList) {
        AppImMessageListener imMessageListener = ImClientConfig.getMessageListener();
        List<ImMessage> singleChatMessageList = new ArrayList<>();
        List<ImMessage> micRoomChatMessageList = new ArrayList<>();
        Map<Integer, List<ImMessage>> targetTypeMessageListMap = new HashMap<>();
        ImSpecificMessageProcessor processor;
        // Messages are appended in the order of messageList, so each list keeps arrival order.
        for (ImMessage imMessage : messageList) {
            processor = ImMessageProcessorRegistry.getProcessor(imMessage.getType());
            // A processor consumes the message, so it never reaches the listener callbacks below.
            if (processor != null) {
                processor.process(imMessage);
            } else {

                switch (imMessage.getTargetType()) {
                    case 0:
                        singleChatMessageList.add(imMessage);
                        break;
                    case ImMessageTypeConstant.CHAT_TARGET_PERSONAL:
                        singleChatMessageList.add(imMessage);
                        break;
                    case ImMessageTypeConstant.CHAT_TARGET_GROUP:
                        // target type 2 is not delivered to the listener
                        break;
                    case 3:
                        micRoomChatMessageList.add(imMessage);
                        break;
                    default:
                        groupByTargetType(imMessage, targetTypeMessageListMap);
                        break;
                }
                logger.debug("imMessage targetType=" + imMessage.getTargetType());
            }

            logger.debug("ImMessageProcessor process :" + imMessage);
        }
        logger.debug("message size=" + singleChatMessageList.size());
        if (!singleChatMessageList.isEmpty()) {
            imMessageListener.onSingleChatMessageReceived(singleChatMessageList);
        }
        if (!micRoomChatMessageList.isEmpty()) {
            imMessageListener.onMicRoomMessageReceived(micRoomChatMessageList);
        }
        if (!targetTypeMessageListMap.isEmpty()) {
            imMessageListener.onMessageReceived(targetTypeMessageListMap);
        }
    }

    /**
     * Creates each target type's list on first use; for example, messages m1, m2, m3 with target
     * types 5, 7, 5 produce 5 → [m1, m3] and 7 → [m2].
     */
    private static void groupByTargetType(ImMessage imMessage, Map<Integer, List<ImMessage>> targetTypeMessageListMap) {
        int targetType = imMessage.getTargetType();
        List<ImMessage> targetMessageList = targetTypeMessageListMap.get(targetType);
        if (targetMessageList == null) {
            targetMessageList = new ArrayList<>();
            targetTypeMessageListMap.put(targetType, targetMessageList);
        }
        targetMessageList.add(imMessage);
    }
}

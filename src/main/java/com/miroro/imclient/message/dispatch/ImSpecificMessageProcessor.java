/*
 * Contract for handlers that ImMessageProcessorRegistry indexes by each string from
 * getSupportedTypes and that ImMessageDispatcher calls with matching messages.
 */
package com.miroro.imclient.message.dispatch;

import com.miroro.imclient.message.ImMessage;

public interface ImSpecificMessageProcessor {

    String[] getSupportedTypes();

    void process(ImMessage message);
}

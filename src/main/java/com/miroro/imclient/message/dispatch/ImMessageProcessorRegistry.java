/*
 * Maps message type strings to the processor that handles them. The static initializer fills the
 * map once with four processors, after which it is only read through getProcessor. A processor may
 * claim several types, and a type claimed twice makes class initialization fail with the
 * IllegalArgumentException thrown in register.
 */
package com.miroro.imclient.message.dispatch;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.category.heartbeat.ImClientHeartbeatMessageProcessor;
import com.miroro.imclient.message.category.login.ImLoginReplyMessageProcessor;
import com.miroro.imclient.message.category.login.ImLogoutMessageProcessor;
import com.miroro.imclient.message.category.user.ImUserLiveStatusMessageProcessor;

import java.util.HashMap;

public final class ImMessageProcessorRegistry {

    private static ImLogger logger = ImClientConfig.getLogger();
    /**
     * Written only from the static block and read afterwards by getProcessor; it is a plain
     * HashMap with no locking.
     */
    private static final HashMap<String, ImSpecificMessageProcessor> processors = new HashMap<>();

    static {
        register(new ImLoginReplyMessageProcessor());
        register(new ImClientHeartbeatMessageProcessor());
        register(new ImLogoutMessageProcessor());
        register(new ImUserLiveStatusMessageProcessor());
    }


    /**
     * Returns null for a type with no processor, which ImMessageDispatcher takes as the signal to
     * route by target type.
     */
    public static ImSpecificMessageProcessor getProcessor(String messageTpe) {
        return processors.get(messageTpe);
    }

    private static void register(ImSpecificMessageProcessor processor) {
        for (String supportedType : processor.getSupportedTypes()) {
            // The check runs before each put, so the types a processor listed before a duplicate
            // are already stored when the duplicate throws.
            if (processors.containsKey(supportedType)) {
                logger.error("Duplicate supported type: " + supportedType + ". src: " + processors.get(supportedType).getClass() + ". target: " + processor.getClass());
                throw new IllegalArgumentException("Duplicate supported type: " + supportedType + ". src: " + processors.get(supportedType).getClass() + ". target: " + processor.getClass());
            }
            processors.put(supportedType, processor);
            logger.debug("Add specific processor. Supported type: " + supportedType + ". Class: " + processor.getClass() + ".");
        }
    }
}

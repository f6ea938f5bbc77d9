/*
 * Registers for the heartbeat type and accepts those messages without acting on them, so
 * heartbeats have a handler and then go no further.
 */
package com.miroro.imclient.message.category.heartbeat;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.dispatch.ImSpecificMessageProcessor;

public class ImClientHeartbeatMessageProcessor implements ImSpecificMessageProcessor {

	/**
	 * Uses the message class constant, so a change to the type name is picked up here too.
	 */
	private static final String[] SUPPORTED_TYPES = { ImClientHeartbeatMessage.TYPE_IM_CLIENT_HEARTBEAT_MESSAGE };

	@Override
	public String[] getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	@Override
	public void process(ImMessage message) {
		// Heartbeat messages need no handling.
	}
}

/*
 * Handles login replies by logging the reply and handing its client id, code and message to
 * ImClientExecutor.setImClientState.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.dispatch.ImSpecificMessageProcessor;

public class ImLoginReplyMessageProcessor implements ImSpecificMessageProcessor {

	private final static ImLogger LOG = ImClientConfig.getLogger();

	/**
	 * Given as a literal, unlike the heartbeat processor's class constant, so it has to be kept
	 * equal to the reply message's type string by hand.
	 */
	private static final String[] SUPPORTED_TYPES = { "ImLoginReplyMessage" };

	@Override
	public String[] getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	@Override
	public void process(ImMessage message) {
		// The cast assumes only login replies are routed here; any other ImMessage subtype would
		// throw ClassCastException.
		ImLoginReplyMessage replyMessage = (ImLoginReplyMessage) message;
		LOG.info(replyMessage.toString());
		ImClientExecutor.setImClientState(replyMessage.getImClientId(), replyMessage.getCode(),
				replyMessage.getMessage());
	}
}

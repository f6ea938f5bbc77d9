/*
 * Handles logout messages by recording their code and text as the client state, then closing the
 * client and logging.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.dispatch.ImSpecificMessageProcessor;

public class ImLogoutMessageProcessor implements ImSpecificMessageProcessor {

	private static final String[] SUPPORTED_TYPES = { "ImLogoutMessage" };

	@Override
	public String[] getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	@Override
	public void process(ImMessage message) {
		// The cast assumes only logout messages are routed here; any other ImMessage subtype would
		// throw ClassCastException.
		ImLogoutMessage logoutMessage = (ImLogoutMessage) message;
		// The state is recorded first, so the logout code and text are stored before
		// ImClientExecutor.close runs.
		ImClientExecutor.setImClientState(logoutMessage.getImClientId(), logoutMessage.getCode(),
				logoutMessage.getMessage());
		ImClientExecutor.close();
		ImClientConfig.getLogger().info("logout...");
	}
}

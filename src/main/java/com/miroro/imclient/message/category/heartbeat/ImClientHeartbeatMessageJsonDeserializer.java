/*
 * Creates an empty ImClientHeartbeatMessage and ignores the JSON entirely, so nothing from the
 * payload is copied onto it.
 */
package com.miroro.imclient.message.category.heartbeat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImClientHeartbeatMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImClientHeartbeatMessage message = new ImClientHeartbeatMessage();
		return message;
	}

}

/*
 * Builds an ImLoginReplyMessage from the code, message and imClientId keys, each read with no
 * default; these are the three values the login reply processor passes on to ImClientExecutor.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImLoginReplyMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImLoginReplyMessage message = new ImLoginReplyMessage();
		message.setCode(json.getInt("code"));
		message.setMessage(json.getString("message"));
		message.setImClientId(json.getString("imClientId"));
		return message;
	}

}

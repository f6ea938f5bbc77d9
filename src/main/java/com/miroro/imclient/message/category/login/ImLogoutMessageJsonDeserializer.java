/*
 * Builds an ImLogoutMessage, falling back to ErrorResponse.LOGOUT_CODE and LOGOUT_MESSAGE when the
 * JSON omits code or message, so even a bare logout payload yields a message with a code and text.
 */
package com.miroro.imclient.message.category.login;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImLogoutMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImLogoutMessage message = new ImLogoutMessage();
		message.setCode(json.optInt("code", ErrorResponse.LOGOUT_CODE));
		message.setMessage(json.optString("message", ErrorResponse.LOGOUT_MESSAGE));
		return message;
	}

}

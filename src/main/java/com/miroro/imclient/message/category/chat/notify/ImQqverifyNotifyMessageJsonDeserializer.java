/*
 * Builds an ImQqverifyNotifyMessage holding only content, which falls back to an empty string when
 * the JSON has no content key.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImQqverifyNotifyMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImQqverifyNotifyMessage message = new ImQqverifyNotifyMessage();
		message.setContent(json.optString("content", ""));
		return message;
	}
}

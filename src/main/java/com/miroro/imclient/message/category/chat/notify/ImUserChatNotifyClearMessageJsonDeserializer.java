/*
 * Turns JSON into an ImUserChatNotifyClearMessage whose only field, targetUid, is read with
 * getLong and no fallback value, so on this path the class default of -1 is replaced.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserChatNotifyClearMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImUserChatNotifyClearMessage message = new ImUserChatNotifyClearMessage();
		message.setTargetUid(json.getLong("targetUid"));
		return message;
	}

}

/*
 * Message carrying a single target user id, reported under the type
 * TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.message.ImMessage;

public class ImUserChatNotifyClearMessage extends ImMessage {	
	
	public static final String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";

	/**
	 * -1 marks that no target has been set; the deserializer replaces it with the JSON targetUid.
	 */
	private long targetUid = -1;
	
	public long getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(long targetUid) {
		this.targetUid = targetUid;
	}

	@Override
	public String toString() {
		return "ImUserChatNotifyClearMessage [targetUid=" + targetUid + "]";
	}

	@Override
	public String getType() {
		return TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE;
	}
	
}

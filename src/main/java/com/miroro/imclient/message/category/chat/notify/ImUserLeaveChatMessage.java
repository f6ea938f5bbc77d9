/*
 * Message holding a single target user id and typed as TYPE_USER_LEAVE_CHAT_MESSAGE; it has the
 * same shape as the on-chat and notify-clear messages and differs only in its type string.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.message.ImMessage;

public class ImUserLeaveChatMessage extends ImMessage {
	
	public static final String TYPE_USER_LEAVE_CHAT_MESSAGE = "ImUserLeaveChatMessage";

	/**
	 * -1 stands for a target that has not been set.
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
		return "ImUserLeaveChatMessage [targetUid=" + targetUid + "]";
	}

	@Override
	public String getType() {
		return TYPE_USER_LEAVE_CHAT_MESSAGE;
	}
	
}

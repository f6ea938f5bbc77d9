/*
 * Heartbeat message with no fields of its own, identified by TYPE_IM_CLIENT_HEARTBEAT_MESSAGE.
 */
package com.miroro.imclient.message.category.heartbeat;

import com.miroro.imclient.message.ImMessage;

public class ImClientHeartbeatMessage extends ImMessage {

	public static final String TYPE_IM_CLIENT_HEARTBEAT_MESSAGE = "ImClientHeartbeatMessage";

	public ImClientHeartbeatMessage() {
		super();
	}

	/**
	 * Prints only values inherited from ImMessage, because the class adds none of its own.
	 */
	@Override
	public String toString() {
		return "ImClientHeartbeatMessage [getImClientId()=" + getImClientId() + ", getUnSupportTips()="
				+ getUnSupportTips() + ", getTargetType()=" + getTargetType() + ", getExtraInfo()=" + getExtraInfo()
				+ "]";
	}

	@Override
	public String getType() {
		return TYPE_IM_CLIENT_HEARTBEAT_MESSAGE;
	}
}

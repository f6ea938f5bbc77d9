/*
 * Carries a notification message made of an integer kind, a string target key and an optional
 * nested Meta payload with game, user and text details. It extends ImMessage and reports its type
 * through getType, which returns TYPE_IM_NOTIFY_MESSAGE by way of the static accessor, so code
 * holding only the class and code holding an instance both get the same type name. Meta is a plain
 * mutable holder that is filled field by field. Printing a message also prints its Meta, or null
 * when none was set.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.user.ImUser;

public class ImNotifyMessage extends ImMessage {

	/**
	 * Values meant for notifyType; the deserializer copies the integer from JSON without checking
	 * it against these three, so other values can appear.
	 */
	public static final int NOTIFY_TYPE_INVITE_GAME = 1;
	public static final int NOTIFY_TYPE_USE_LEVEL_UP = 2;
	public static final int NOTIFY_TYPE_FRIEND_ADD_REQUEST = 3;

	public static final String TYPE_IM_NOTIFY_MESSAGE = "ImNotifyMessage";

	private int notifyType;
	private String notifyTargetKey;

	/**
	 * Null unless a Meta is set; the deserializer sets it only when the JSON has a meta object.
	 */
	private Meta meta;

	public int getNotifyType() {
		return notifyType;
	}

	public String getNotifyTargetKey() {
		return notifyTargetKey;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public void setNotifyTargetKey(String notifyTargetKey) {
		this.notifyTargetKey = notifyTargetKey;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ImNotifyMessage() {
		super();
	}

	public static class Meta {
		private int gameRoomId;
		private ImUser user;
		private int gameId;
		private int symbol;
		private int action;
		private String channel;
		private String remark;

		public int getGameRoomId() {
			return gameRoomId;
		}

		public ImUser getUser() {
			return user;
		}

		public void setGameRoomId(int gameRoomId) {
			this.gameRoomId = gameRoomId;
		}

		public void setUser(ImUser user) {
			this.user = user;
		}

		private String message;

		public int getGameId() {
			return gameId;
		}

		public void setGameId(int gameId) {
			this.gameId = gameId;
		}

		public int getSymbol() {
			return symbol;
		}

		public void setSymbol(int symbol) {
			this.symbol = symbol;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return "Meta{" +
					"gameRoomId=" + gameRoomId +
					", user=" + user +
					", gameId=" + gameId +
					", symbol=" + symbol +
					", action=" + action +
					", channel='" + channel + '\'' +
					", remark='" + remark + '\'' +
					", message='" + message + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		return "ImNotifyMessage{" +
				"notifyType=" + notifyType +
				", notifyTargetKey='" + notifyTargetKey + '\'' +
				", meta=" + meta +
				'}';
	}

	public static String getTypeImNotifyMessage() {
		return TYPE_IM_NOTIFY_MESSAGE;
	}

	/**
	 * Delegates to the static accessor, so the instance type name and the class-level type name
	 * come from the same constant.
	 */
	@Override
	public String getType() {
		return getTypeImNotifyMessage();
	}
}

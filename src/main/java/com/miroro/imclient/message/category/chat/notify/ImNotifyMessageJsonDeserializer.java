/*
 * Builds an ImNotifyMessage from an ImJsonObject: notifyType and notifyTargetKey are read
 * directly, and a Meta is created only when the JSON carries a meta object. Inside meta, each
 * field is copied only if its key is present, so absent keys leave Java defaults: 0 for the ints
 * and null for the strings and the user.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.user.ImUser;

public class ImNotifyMessageJsonDeserializer implements MessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject json) {
		ImNotifyMessage message = new ImNotifyMessage();
		message.setNotifyType(json.getInt("notifyType"));
		message.setNotifyTargetKey(json.getString("notifyTargetKey"));
		ImJsonObject metaJson = json.getJsonObject("meta");
		if (metaJson != null) {
			ImNotifyMessage.Meta meta = new ImNotifyMessage.Meta();
			if (metaJson.has("gameRoomId")) {
				meta.setGameRoomId(metaJson.getInt("gameRoomId"));
			}
			if (metaJson.has("gameId")) {
				meta.setGameId(metaJson.getInt("gameId"));
			}
			if (metaJson.has("symbol")) {
				meta.setSymbol(metaJson.getInt("symbol"));
			}
			if (metaJson.has("action")) {
				meta.setAction(metaJson.getInt("action"));
			}
			if (metaJson.has("channel")) {
				meta.setChannel(metaJson.getString("channel"));
			}
			if (metaJson.has("message")) {
				meta.setMessage(metaJson.getString("message"));
			}
			if (metaJson.has("remark")) {
				meta.setRemark(metaJson.getString("remark"));
			}
			// Only the presence of the user object is checked; its own keys uid, nickname, avatar,
			// signature and gender are then all read with no per-key presence check.
			if (metaJson.has("user")) {
				ImUser user = new ImUser();
				ImJsonObject userJson = metaJson.getJsonObject("user");
				user.setUid(userJson.getLong("uid"));
				user.setNickname(userJson.getString("nickname"));
				user.setAvatar(userJson.getString("avatar"));
				user.setSignature(userJson.getString("signature"));
				user.setGender(userJson.getString("gender"));
				meta.setUser(user);
			}
			message.setMeta(meta);
		}

		return message;
	}
}

/*
 * Maps one navigation-item JSON object onto a NavItem. Top-level fields are read with defaults,
 * and everything else comes from the optional meta object. From meta it reads common display
 * fields, a target key, optional source and room fields, a list of tags, and a set of fields
 * written into the nested Meta that getMeta() returns. Without meta, only the top-level fields are
 * set.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.nav.NavItem;

import java.util.ArrayList;
import java.util.List;

public final class NavItemMapper {
    public static NavItem parseNavItem(ImJsonObject item) {
        NavItem navItem = new NavItem();
        navItem.setCover(item.optString("cover", ""));
        navItem.setDesc(item.optString("desc", ""));
        navItem.setName(item.optString("name", ""));
        // A missing style defaults to 1 and a missing type to 0, unlike the empty-string defaults
        // of the text fields.
        navItem.setStyle(item.optInt("style", 1));
        navItem.setTargetKey(item.optString("targetKey", ""));
        navItem.setType(item.optInt("type", 0));
        ImJsonObject metaObject = item.optJsonObject("meta");
        if (metaObject != null) {
            navItem.setAvatar(metaObject.optString("avatar", ""));
            navItem.setCreator(metaObject.optString("creator", ""));
            navItem.setGameName(metaObject.optString("gameName", ""));
            navItem.setGender(metaObject.optString("gender", ""));
            navItem.setOnlineCount(metaObject.optInt("onlineCount", 0));
            // applyKey sets the meta target key first, and micRoomKey replaces it when present;
            // for example, applyKey "a" with micRoomKey "b" ends as "b", while applyKey alone
            // stays "a".
            navItem.setMetaTargetKey(metaObject.optString("applyKey", ""));
            if (metaObject.has("micRoomKey")) {
                navItem.setMetaTargetKey(metaObject.optString("micRoomKey", ""));
            }
            // These three are set only when their key exists, so an absent key keeps the NavItem's
            // own value instead of overwriting it with a default.
            if (metaObject.has("ss")) {
                navItem.setSs(metaObject.optString("ss", ""));
            }
            if (metaObject.has("fromSource")) {
                navItem.setFromSource(metaObject.optString("fromSource", ""));
            }
            if (metaObject.has("liveRoomId")) {
                navItem.setRoomId(metaObject.optInt("liveRoomId", 0));
            }
            navItem.setCreatorAvatar(metaObject.optString("creatorAvatar", ""));
            navItem.setCreatorNickname(metaObject.optString("creatorNickname", ""));
            navItem.setMc(metaObject.optString("mc", ""));
            navItem.setMicSignature(metaObject.optString("micSignature", ""));
            navItem.setMicGameId(metaObject.optString("micGameId", ""));
            JsonArray array = metaObject.optJsonArray("tags");
            // The tag list is set only for a non-empty array. Entries for which optJsonObject
            // returns null are skipped, so three entries with one such entry give two tags.
            if (array != null && array.length() > 0) {
                List<NavItem.MicTag> tags = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    ImJsonObject tagObject = array.optJsonObject(i);
                    if (tagObject == null) {
                        continue;
                    }
                    NavItem.MicTag tag = new NavItem.MicTag();
                    tag.setId(tagObject.optInt("id", -1));
                    tag.setName(tagObject.optString("name", ""));
                    tag.setColor(tagObject.optString("color", ""));
                    tags.add(tag);
                }
                navItem.setMicTagList(tags);
            }

            navItem.setAddictionMessage(metaObject.optString("addictionMessage", ""));
            navItem.setAddictionOperation(metaObject.optInt("addictionOperation",0));

            NavItem.Meta meta = navItem.getMeta();
            // Each Meta field is guarded by has before the strict getString or getInt. Absent keys
            // therefore leave Meta untouched, and only present keys are read.
            if (metaObject.has("code")) {
                meta.setCode(metaObject.getString("code"));
            }
            if (metaObject.has("roomId")) {
                meta.setRoomId(metaObject.getInt("roomId"));
            }
            if (metaObject.has("roomName")) {
                meta.setRoomName(metaObject.getString("roomName"));
            }
            if (metaObject.has("categoryId")) {
                meta.setCategoryId(metaObject.getInt("categoryId"));
            }
            if (metaObject.has("mode")) {
                meta.setMode(metaObject.getInt("mode"));
            }
            if (metaObject.has("uid")) {
                meta.setUid(metaObject.getInt("uid"));
            }
            if (metaObject.has("state")) {
                meta.setState(metaObject.getInt("state"));
            }
            if (metaObject.has("musicId")) {
                meta.setMusicId(metaObject.getInt("musicId"));
            }
            navItem.setGameModelIcon(metaObject.optString("modeIcon", ""));
            navItem.setGameLaunchData(metaObject.optString("launchData", ""));

        }
        return navItem;
    }
}

/*
 * Builds ImUser objects from user JSON, either from a plain list under an items key or from a
 * paged FlowWrapper whose raw items came from FlowWrapperMapper. Both list forms parse each
 * element with parseUser.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.message.category.FlowWrapper;
import com.miroro.imclient.user.ImUser;

import java.util.ArrayList;
import java.util.List;

public final class UserMapper {
    public static ImUser parseUser(ImJsonObject object) {
        ImUser user = new ImUser();
        // Missing fields fall back to uid -1, age -1, roomId -1, gender "unknown", zero fans and
        // false flags.
        user.setUid(object.optLong("uid", -1L));
        user.setNickname(object.optString("nickname", ""));
        user.setAvatar(object.optString("avatar", ""));
        user.setSignature(object.optString("signature", ""));
        user.setGender(object.optString("gender", "unknown"));
        user.setAge(object.optInt("age", -1));
        user.setRoomId(object.optInt("roomId", -1));
        user.setFansCount(object.optInt("fansCount", 0));
        user.setProfessional(object.optBoolean("isProfessional", false));
        user.setOnline(object.optBoolean("isOnline", false));
        // point is set only when meta is an object containing point; otherwise the user keeps
        // ImUser's own default.
        if (object.has("meta")) {
            ImJsonObject meta = object.optJsonObject("meta");
            if (meta != null && meta.has("point")) {
                user.setPoint(meta.optLong("point", 0L));
            }
        }
        return user;
    }

    public static List<ImUser> parseUserList(ImJsonObject wrapper) {
        // items is read with getJsonArray rather than an opt read, so this key is required here.
        JsonArray data = wrapper.getJsonArray("items");
        List<ImUser> users = new ArrayList<>();
        for (int i = 0; i < data.length(); ++i) {
            users.add(parseUser(data.getJsonObject(i)));
        }
        return users;
    }

    public static FlowWrapper<ImUser> parseUserWrapper(FlowWrapper<ImJsonObject> wrapper) {
        FlowWrapper<ImUser> userWrapper = new FlowWrapper<>();
        // Count and breakpoint are copied unchanged; only the items are converted, one ImUser per
        // raw object in the same order.
        userWrapper.setCount(wrapper.getCount());
        userWrapper.setBreakpoint(wrapper.getBreakpoint());
        List<ImUser> users = new ArrayList<>();
        for (ImJsonObject json: wrapper.getItems()) {
            users.add(UserMapper.parseUser(json));
        }
        userWrapper.setItems(users);
        return userWrapper;
    }
}

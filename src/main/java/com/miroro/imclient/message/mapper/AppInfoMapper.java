/*
 * Builds ImMedal objects from app-info JSON, one at a time or a whole array in order, and picks
 * the Android icon URL, falling back to the default URL.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.medal.ImMedal;

import java.util.ArrayList;
import java.util.List;

public class AppInfoMapper {
    public static ImMedal parseAppInfo(ImJsonObject object) {
        ImMedal medal = new ImMedal();
        medal.setId(object.optInt("id", -1));
        medal.setName(object.optString("name", ""));
        // An empty or absent androidUrl falls through to defaultUrl; for example, androidUrl ""
        // with defaultUrl "d.png" gives the icon "d.png".
        String url = object.optString("androidUrl", "");
        if (url.isEmpty()) {
            url = object.optString("defaultUrl", "");
        }
        medal.setIcon(url);
        return medal;
    }

    public static List<ImMedal> parseAppInfoList(JsonArray array) {
        List<ImMedal> imMedals = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            imMedals.add(parseAppInfo(array.getJsonObject(i)));
        }
        return imMedals;
    }
}

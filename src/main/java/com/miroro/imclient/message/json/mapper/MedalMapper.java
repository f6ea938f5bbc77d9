/*
 * Turns a json array of medals into a list of ImMedal values.
 */
package com.miroro.imclient.message.json.mapper;

import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.medal.ImMedal;
import com.miroro.imclient.message.mapper.AppInfoMapper;

import java.util.ArrayList;
import java.util.List;

public final class MedalMapper {
    /**
     * An absent medal list gives an empty list.
     */
    public static List<ImMedal> parseMedalList(JsonArray array) {
        // A null array gives a new, modifiable empty list; any other array is handed to
        // AppInfoMapper.
        return array == null ? new ArrayList<ImMedal>() : AppInfoMapper.parseAppInfoList(array);
    }
}

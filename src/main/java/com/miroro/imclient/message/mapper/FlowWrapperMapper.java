/*
 * Turns a paged JSON wrapper into a FlowWrapper of raw item objects and keeps the breakpoint and
 * count, so the items can be mapped further, as UserMapper.parseUserWrapper does.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.message.category.FlowWrapper;

import java.util.ArrayList;
import java.util.List;

public class FlowWrapperMapper {
    public static FlowWrapper<ImJsonObject> parseFlowWrapper(ImJsonObject wrapper) {
        FlowWrapper<ImJsonObject> imJsonObjectFlowWrapper = new FlowWrapper<>();
        // A null wrapper yields an empty, default-constructed FlowWrapper instead of an error.
        if (wrapper == null) {
            return imJsonObjectFlowWrapper;
        }
        imJsonObjectFlowWrapper.setBreakpoint(wrapper.optString("breakpoint", ""));
        imJsonObjectFlowWrapper.setCount(wrapper.optInt("count", 0));
        JsonArray array = wrapper.optJsonArray("items");
        // Without an items array, the result still carries the breakpoint and count, but setItems
        // is never called.
        if (array == null) {
            return imJsonObjectFlowWrapper;
        }
        List<ImJsonObject> jsons = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            jsons.add(array.getJsonObject(i));
        }
        imJsonObjectFlowWrapper.setItems(jsons);
        return imJsonObjectFlowWrapper;
    }
}

/*
 * Pairs a message payload with a callback that may fire a set number of times, and counts the
 * remaining calls so the owner knows when to drop the message.
 */
package com.jalvebex.unity3d.unity.Model.Common;

import com.jalvebex.unity3d.unity.Interface.onFuncReturn;

public class OneNativeMassage {
    public String data;
    private onFuncReturn callback;
    private int callbackTimesMax = 1;

    //call once
    public OneNativeMassage(String _data, onFuncReturn _callback) {
        data = _data;
        callback = _callback;
        callbackTimesMax = 1;
    }

    //assign count of call
    public OneNativeMassage(String _data, onFuncReturn _callback, int _callbackTimesMax) {
        data = _data;
        callback = _callback;
        // Counts below 1 are raised to 1, so the callback is allowed at least one call.
        callbackTimesMax = _callbackTimesMax >= 1 ? _callbackTimesMax : 1;
    }

    /**
     * Decrements first, then calls back, and returns true once the count reaches zero: with a
     * limit of 3, calls return false, false, true, and later calls keep returning true.
     */
    public boolean OnReturn(String _data) {
        callbackTimesMax--;
        if (callback != null)
            callback.onReturn(_data);

        return callbackTimesMax > 0 ? false : true;
    }
}

/*
 * Callback that receives a string result; OneNativeMassage invokes it on each return.
 */
package com.jalvebex.unity3d.unity.Interface;

public interface onFuncReturn {
    void onReturn(String _data);
}

/*
 * Base type holding funcID; the request classes in this package extend it.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储基本消息类
 */
public class NativeMassage {

    public String funcID;
}

/*
 * Starts manual scaling for the role named by roleID, with a width and height.
 */
package com.jalvebex.unity3d.unity.Model.Massage.ScalableMode;

import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;

/*
 *开启手动缩放消息类
 */
public class StartScalableModeMsg extends NativeMassage {

    public String roleID;
    public int width;
    public int height;
}

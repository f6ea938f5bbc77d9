package com.jalvebex.unity3d.unity.Model.Massage.ScalableMode;

import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;

/*
 *退出手动缩放消息类, 只带funcID
 */
public class ExitScalableModeMsg extends NativeMassage {

}

/*
 * Picks an animation by type and numeric ID for the role in roleID; ID is boxed, so it can be left
 * null.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

/*
 *存储动画消息类
 */
public class ApplyAnimationMsg extends NativeMassage {

    public Integer ID;
    public String roleID;
    public AnimType type;
    public BSGeneratorMode mode;
}

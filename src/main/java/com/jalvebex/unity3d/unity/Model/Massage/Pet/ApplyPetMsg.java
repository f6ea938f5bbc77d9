/*
 * Names the role by roleID and the effect by relativePath, on a NativeMassage base.
 */
package com.jalvebex.unity3d.unity.Model.Massage.Pet;

import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;

/*
 *应用特效消息类, relativePath为空表示清理特效
 */
public class ApplyPetMsg extends NativeMassage {

    public String roleID;
    public String relativePath;
}

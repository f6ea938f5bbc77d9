/*
 * Turns dragging on or off for the role named by roleID.
 */
package com.jalvebex.unity3d.unity.Model.Massage.RoleOP;

import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;

/*
 *开关角色的拖动操作
 */
public class EnableDragMsg extends NativeMassage {

    public String roleID;
    public boolean enable;
}

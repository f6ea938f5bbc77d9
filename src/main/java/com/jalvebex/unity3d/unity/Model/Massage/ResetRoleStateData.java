/*
 * Names the role and mode whose state is to be reset.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class ResetRoleStateData extends NativeMassage{

    public String roleID;
    public BSGeneratorMode mode;
}

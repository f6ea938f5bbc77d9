/*
 * Sets or clears mirroring for the given role, together with the mode.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class MirrorSetData extends NativeMassage{

    public String roleID;
    public boolean mirror;
    public BSGeneratorMode mode;
}

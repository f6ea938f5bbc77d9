/*
 * Request that sets one part of a role, naming the part, its boxed numeric ID, the role and the
 * mode.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class ACCSetData extends NativeMassage{

    public ACCPart partType;
    public Integer ID;
    public String roleID;
    public BSGeneratorMode mode;
}

/*
 * Names a part type and a role; unlike ACCSetData it has no mode field.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

public class GetDefaultACCData extends NativeMassage{

    public ACCPart partType;
    public String roleID;
}

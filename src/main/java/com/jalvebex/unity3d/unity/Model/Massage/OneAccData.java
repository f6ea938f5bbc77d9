/*
 * One part entry in GetAllACCDataBack: a part type and its int ID, not boxed as in ACCSetData.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

public class OneAccData {

    public ACCPart partType;
    public int ID;
}

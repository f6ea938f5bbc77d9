/*
 * Sets the float valueData on the option faceupOption of one role, with the mode; the same option
 * and value pair appears in OneFaceupData.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class FaceupSetData extends NativeMassage {

    public FaceupOption faceupOption;
    public float valueData;
    public String roleID;
    public BSGeneratorMode mode;
}

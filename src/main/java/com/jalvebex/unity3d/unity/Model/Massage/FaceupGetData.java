/*
 * Request for one faceup value, chosen by faceupOption, for the given role and mode; its result
 * fields are those of FaceupGetDataBack.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class FaceupGetData extends NativeMassage {

    public FaceupOption faceupOption;
    public String roleID;
    public BSGeneratorMode mode;
}

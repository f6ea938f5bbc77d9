/*
 * Request for a head portrait of the given role, with its width and height as ints and the mode.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class GenerateHeadPortraitData extends NativeMassage {

    public int portraitWidth;
    public int portraitHeight;
    public String roleID;
    public BSGeneratorMode mode;
}

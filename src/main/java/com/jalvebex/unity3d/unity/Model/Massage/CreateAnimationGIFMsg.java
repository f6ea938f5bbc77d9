/*
 * Request combining an animation choice (type, ID and mode) with output settings: file name,
 * directory, pixel width and height, and whether the role is shown.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class CreateAnimationGIFMsg extends NativeMassage{

    public String roleID;
    public String recordingFilename;
    public String recordingDirectory;
    public int width;
    public int height;
    public boolean roleIsShow;
    /**
     * Boxed, unlike width and height, so it may be left null.
     */
    public Integer ID;
    public AnimType type;
    public BSGeneratorMode mode;

}

/*
 * Request to generate a role from a bundle path, with two tracker choices, portrait settings and
 * flags for preloading, waiting for full init, resetting and rebuilding bundles.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;

public class GenerateRoleData extends NativeMassage{

    public FaceTrackerType trackerType;
    public FaceTrackerType trackerTypeOfLive;
    public boolean isPreload;
    public boolean isMale;
    public String bundlePath;
    public String roleID;
    public BSGeneratorMode mode;
    /**
     * portraitWidth and portraitHeight go with this flag; GenerateHeadPortraitData carries the
     * same two sizes on its own.
     */
    public boolean needPortrait;
    public int portraitWidth;
    public int portraitHeight;
    public boolean waitForFullInit;
    public boolean resetAll;
    public boolean rebuildFaceupBundle;
    public boolean rebuildRoleBundle;
}

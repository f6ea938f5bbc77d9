/*
 * Tracking switch for a role: the tracker type, an overall enableTrack flag, separate face, head
 * and eye flags, and effectAll and isLiveTacke flags.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;

public class ToogleFaceTrackData extends NativeMassage {

    public String roleID;
    public boolean enableTrack;
    public boolean effectAll;
    public FaceTrackerType trackerType;
    public boolean enableFaceTrack;
    public boolean enableHeadTrack;
    public boolean enableEyesTrack;
    public boolean isLiveTacke;
}

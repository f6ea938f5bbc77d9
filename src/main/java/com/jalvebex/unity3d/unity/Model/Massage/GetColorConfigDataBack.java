/*
 * Adds one ColorConfigData object to the base success and error fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Common.ColorConfigData;

public class GetColorConfigDataBack extends NativeMassageBack {

    public ColorConfigData colorConfigData;
}

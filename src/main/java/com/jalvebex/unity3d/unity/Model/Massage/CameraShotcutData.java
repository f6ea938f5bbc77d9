/*
 * Names the role, and the file name and directory, for a camera shot.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class CameraShotcutData extends NativeMassage{

    public String roleID;
    public String filename;
    public String directory;
}

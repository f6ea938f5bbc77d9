/*
 * Base for the Back classes: a success flag, the funcID and an errorMsg.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class NativeMassageBack {

    public boolean success;
    public String funcID;
    public String errorMsg;
}

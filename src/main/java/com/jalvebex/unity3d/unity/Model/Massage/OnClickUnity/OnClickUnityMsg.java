/*
 * Message from Unity that names the clicked object by its clickID.
 */
package com.jalvebex.unity3d.unity.Model.Massage.OnClickUnity;

/**
 * Unity发来的点击消息, clickID标明点击的对象
 */
public class OnClickUnityMsg {

    public String clickID;
}

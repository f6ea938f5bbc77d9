/*
 * Carries the path of an mp4 file to play.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储video消息类
 */
public class PlayVideoData extends NativeMassage{

    public String mp4Path;
}

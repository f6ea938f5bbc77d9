/*
 * Click message that carries an effect's relative path along with the clicked object's id.
 */
package com.jalvebex.unity3d.unity.Model.Massage.OnClickUnity;

/**
 * 点击特效的消息, relativePath是特效的相对路径
 */
public class OnClickPetMsg extends OnClickUnityMsg {

    public String relativePath;
}

/*
 * Groups the color palettes for each face and hair feature; each field is an array of entries, and
 * each entry holds a render color and a menu color.
 */
package com.jalvebex.unity3d.unity.Model.Common;

public class  ColorConfigData {
    public OneColorConfigData[] hair_color;//发色
    public OneColorConfigData[] beard_color;//胡子颜色
    public OneColorConfigData[] mole_color;//痣颜色
    public OneColorConfigData[] skin_color;//肤色
    public OneColorConfigData[] cheek_color;//腮红颜色
    public OneColorConfigData[] lips_color;//唇彩颜色
    public OneColorConfigData[] eyeliner_color;//眼线颜色
    public OneColorConfigData[] eyeShadow_color;//眼影颜色
    public OneColorConfigData[] eyelid_color;//卧蚕颜色
    public OneColorConfigData[] lash_color;//睫毛颜色
    public OneColorConfigData[] brow_color;//眉毛颜色
    public OneColorConfigData[] pupil_color;//瞳色
    public OneColorConfigData[] spots_color;//雀斑颜色
}

/*
 * Mode value carried by many role messages, among them GenerateRoleData, FaceupSetData and
 * SetACCsData.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum BSGeneratorMode {

    XiangxinFacedrive,
    XiangxinFacedriveAR,
    XiangxinFacepup,
}

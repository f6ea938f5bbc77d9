package com.jalvebex.unity3d.unity.Interface;

import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;

/**
 * Supplies face-tracking data to the Unity side. Each getter takes the tracker type and a role
 * id.
 */
public interface IUnityDataProvider {
    void HidePreview(boolean isHide);
    float[] GetExpressionData(FaceTrackerType trackerType, String roleID);
    float[] GetHeadRotationData(FaceTrackerType trackerType, String roleID);
    float[] GetEyesRotation(FaceTrackerType trackerType, String roleID);
    float[] GetHeadTranslation(FaceTrackerType trackerType, String roleID);
    int GetFaceCount(FaceTrackerType trackerType, String roleID);

    /**
     * 拍照
     * @param bundleId 请求拍照的Bundle Id
     */
    void TakePhotoForBundle(int bundleId);
}

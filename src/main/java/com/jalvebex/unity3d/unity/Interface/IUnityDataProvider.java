package com.jalvebex.unity3d.unity.Interface;

import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;

/**
 * Supplies face-tracking data to the Unity side. Each getter takes the tracker type and a tag
 * string.
 */
public interface IUnityDataProvider {
    void HidePreview(boolean isHide);
    float[] GetExpressionData(FaceTrackerType _et, String _tip);
    float[] GetHeadRotationData(FaceTrackerType _et, String _tip);
    float[] GetEyesRotation(FaceTrackerType _et, String _tip);
    float[] GetHeadTranslation(FaceTrackerType _et, String _tip);
    int GetFaceCount(FaceTrackerType _et, String _tip);

    /**
     * 拍照
     * @param bundleId 请求拍照的Bundle Id
     */
    void TakePhotoForBundle(int bundleId);
}

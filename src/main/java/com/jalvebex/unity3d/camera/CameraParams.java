package com.jalvebex.unity3d.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.List;

/**
 * 相机参数选择
 */
public class CameraParams {
    private static final CameraParams instance = new CameraParams();

    public static CameraParams getInstance() {
        return instance;
    }

    private CameraParams() {
    }

    /**
     * Among the sizes no wider than maxWidth, the one whose width/height is closest to aspectRatio;
     * of sizes with about the same ratio, the largest. The first size when none is narrow enough.
     */
    public Size chooseSize(List<Size> sizes, float aspectRatio, int maxWidth) {
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            if (size.width > maxWidth) continue;
            float diff = Math.abs((float) size.width / size.height - aspectRatio);
            if (best == null || diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /**
     * Preview frames come as NV21, the layout the preview buffers are sized for.
     */
    public void applyParameters(Camera.Parameters parameters) {
        parameters.setPreviewFormat(ImageFormat.NV21);
    }
}

package com.jalvebex.unity3d.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片旋转
 */
public class ImageRotator {

    /**
     * Rotates by degrees clockwise; mirror also flips it left to right, as the front camera needs.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

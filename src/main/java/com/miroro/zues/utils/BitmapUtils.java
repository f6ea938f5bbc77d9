/*
 * Helpers for decoding, measuring, rendering and saving Android bitmaps and for reading image
 * metadata. decodeSampledBitmap first reads only the image bounds, then asks calculateInSampleSize
 * (which relies on computeSampleSize) for a sample size before the real decode; getImageSize uses
 * the same bounds-only decode. saveBitmap closes its stream through IoUtils.closeQuietly.
 * getExifRotation and getImageFormat turn failures into a neutral result, 0 degrees or
 * ImageFormat.UNKNOWN, instead of throwing. No state is kept between calls.
 */
package com.miroro.zues.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * util
 */
public class BitmapUtils {
    /**
     * 计算缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Example: a 4000x3000 image with maxNumOfPixels of 1920*1080 gets an initial size of 3,
        // which the loop below rounds up to 4; an initial size of 10 takes the else branch and
        // becomes (10 + 7) / 8 * 8 = 16.
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Small sizes are rounded up to the next power of two and larger ones up to the next
        // multiple of eight.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 for either limit means that limit is unused. lowerBound is the smallest factor
     * that brings w*h within maxNumOfPixels; upperBound is the largest factor that keeps both
     * sides at least minSideLength, or 128 when there is no side limit.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // For 4000x3000 and 2,073,600 pixels, sqrt(12,000,000 / 2,073,600) is about 2.41, so the
        // ceiling gives 3.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength)
        );

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With only a pixel limit the 128 placeholder is never returned, because the minSideLength
        // == -1 branch returns lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * The view must already be laid out, because its current width and height size the bitmap and
     * Bitmap.createBitmap rejects a zero size. RGB_565 stores no alpha, so transparent parts of
     * the view are not kept.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 按最大像素数解码图片文件
     *
     * @param filePath 文件路径
     * @param maxWidth 最大显示宽度
     * @param maxHeight 最大高度
     * @return 解析后的bitmap
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {
        // Returns null for an empty path, a missing file, a directory or any exception while
        // decoding.
        if (AppUtils.isNullOrNullString(filePath)) {
            return null;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || mFile.isDirectory()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sampling is only considered when both limits are positive; otherwise the file is
            // decoded at full size.
            if (maxWidth > 0 && maxHeight > 0) {
                // The first pass fills outWidth and outHeight without allocating pixels.
                // inJustDecodeBounds must be reset to false before the second pass, or no bitmap
                // would be returned.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int area = options.outWidth * options.outHeight;
                int maxPixels = maxWidth * maxHeight;
                // Images already within maxWidth*maxHeight pixels keep the default inSampleSize
                // and decode at full size. Only the total pixel count is compared, not each side.
                if (area > maxPixels) {
                    options.inSampleSize = calculateInSampleSize(options, -1, maxPixels);
                }
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public static int[] getImageSize(String filePath) {
        if (AppUtils.isNullOrNullString(filePath)) {
            return null;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || mFile.isDirectory()) {
            return null;
        }
        try {
            // Returns {width, height} from a bounds-only decode; for a file BitmapFactory cannot
            // read, both values are -1, as documented for BitmapFactory.Options.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return new int[]{options.outWidth, options.outHeight};
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public static File saveBitmap(Bitmap mBitmap, File mTargetFile, Bitmap.CompressFormat format, int quality) {
        if (mBitmap == null || mTargetFile == null) {
            return null;
        }

        // An existing target is deleted first, and if it cannot be deleted the method gives up
        // with null.
        if (mTargetFile.exists() && !mTargetFile.delete()) {
            return null;
        }

        // A target with no parent path returns null; missing parent directories are created.
        File parent = mTargetFile.getParentFile();
        if (parent != null) {
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return null;
                }
            }
        } else {
            return null;
        }

        FileOutputStream fos = null;
        boolean result = true;
        try {
            fos = new FileOutputStream(mTargetFile);
            // result holds compress's own return value, so a write that compress reports as failed
            // gives null without an exception.
            result = mBitmap.compress(format, quality, fos);
            fos.flush();
        } catch (Exception e) {
            IoUtils.closeQuietly(fos);
            result = false;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return result ? mTargetFile : null;
    }

    /**
     * Any failure opening or reading the EXIF data leaves the orientation at normal, which gives
     * 0. Only the three plain rotation orientations map to degrees; mirrored and transposed values
     * fall to the default and also return 0.
     */
    public static int getExifRotation(String mPath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL; // 默认不旋转
        try {
            ExifInterface exif = new ExifInterface(mPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int rotationInDegrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotationInDegrees = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotationInDegrees = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotationInDegrees = 270;
                break;
            }
            case ExifInterface.ORIENTATION_NORMAL:
            default: {
                rotationInDegrees = 0;
                break;
            }
        }
        return rotationInDegrees;
    }

    /**
     * A null stream, or an IOException while the header is read, gives ImageFormat.UNKNOWN.
     */
    public static ImageFormat getImageFormat(InputStream inputStream) {
        if (inputStream == null) {
            return ImageFormat.UNKNOWN;
        }

        try {
            return ImageFormatChecker.getImageFormat(inputStream);
        } catch (IOException e) {
            return ImageFormat.UNKNOWN;
        }
    }
}

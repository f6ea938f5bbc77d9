/*
 * Writes camera images as JPEG files into a flyto/image folder under external storage, naming each
 * file by the current time in milliseconds. saveBitmap compresses a decoded Bitmap, while
 * saveYuvFrame compresses an NV21 preview frame, reads the result back, rotates it and overwrites
 * the same file. Both take their folder from getImageDir, which builds the path once and keeps it
 * in a static field.
 */
package com.jalvebex.unity3d.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Log;

import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    private static final File storageDir = Environment.getExternalStorageDirectory();
    /**
     * An empty string means the path has not been built yet.
     */
    private static String imageDir = "";

    private static String getImageDir() {
        // The path is built once and cached. mkdirs also creates any missing parent directories.
        if (imageDir.equals("")) {
            imageDir = storageDir.getAbsolutePath() + "/flyto/image";
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return imageDir;
    }

    public static String saveBitmap(Bitmap bitmap) {
        String jpegName = getImageDir() + "/" + System.currentTimeMillis() + ".jpg";
        Log.i("FileUtil", "saveBitmap:jpegName = " + jpegName);
        BufferedOutputStream bos = null;
        try {
            FileOutputStream fout = new FileOutputStream(jpegName);
            bos = new BufferedOutputStream(fout);
            // Quality 100 is the highest JPEG quality; the stream is closed once here on success
            // and again quietly in finally, which also covers the failure path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            Log.i("FileUtil", "saveBitmap成功");
            return jpegName;
        } catch (IOException e) {
            Log.i("FileUtil", "saveBitmap:失败");
            e.printStackTrace();
            // Callers get an empty string rather than null when writing fails.
            return "";
        } finally {
            IoUtils.closeQuietly(bos);
        }
    }

    /**
     * Creates the directory and any missing parents when the path does not exist yet.
     */
    public static void ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static String saveYuvFrame(byte[] data, int previewWidth, int previewHeight) {
        String dir = getImageDir();
        long startMillis = System.currentTimeMillis();
        String jpegName = dir + "/" + startMillis + ".jpg";
        Log.i("FileUtil", "saveBitmap:jpegName = " + jpegName);

        File jpegPath = new File(jpegName);
        FileOutputStream fout = null;
        try {
            jpegPath.createNewFile();
            fout = new FileOutputStream(jpegPath);
            // Null strides make YuvImage use the default row strides for NV21 at the given width.
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight,
                    null);
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 100,
                    fout);
            // The JPEG just written is decoded, rotated by 90 degrees and saved over the same
            // file, so the stored image carries the rotation that the preview display applies.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(jpegName, previewWidth, previewHeight);
            Bitmap orientationBm;
            orientationBm = ImageRotator.rotate(bitmap, 90.0F, false);
            BitmapUtils.saveBitmap(orientationBm, jpegPath, Bitmap.CompressFormat.JPEG, 100);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fout);
        }
        Log.i("FileUtil", "saveBitmap:cost = " + (System.currentTimeMillis() - startMillis));
        // The path is returned even when an IOException was caught, so the file may be missing or
        // incomplete.
        return jpegName;
    }
}

package com.miroro.zues.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video helpers.
 */
public class VideoUtils {
    /**
     * Grabs a frame of the video and saves it as a JPEG in the cache folder.
     *
     * @return the path of the JPEG, or null when no frame could be read or written
     */
    public static String getVideoThumbnail(Context context, String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "thumb_" + videoPath.hashCode() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.error("VideoUtils", "thumbnail not saved", e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}

package com.miroro.oasis.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {
    /**
     * Copies an asset file, or a whole asset directory recursively, to newPath. Returns whether
     * everything was copied.
     */
    public static boolean copyAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            // list() gives children only for a directory. An empty asset directory falls through
            // to open(), which throws, so the copy fails.
            if (fileNames != null && fileNames.length > 0) { // directory
                File file = new File(newPath);
                file.mkdirs();
                boolean copied = true;
                for (String fileName : fileNames) {
                    copied &= copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
                return copied;
            } else { // file
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    // Streams in 1 KB chunks, so large assets are never held in memory whole.
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

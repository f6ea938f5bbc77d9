package com.miroro.zues.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.common.util.UriUtil;

import java.io.File;

/**
 * Conversions between paths, urls and uris as Fresco and the pickers use them.
 */
public class UriUtils {
    /** A text without scheme is taken as a file path. */
    public static Uri parseUri(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? Uri.fromFile(new File(url)) : uri;
    }

    /** @return the file:// url of a path */
    public static String fromFilePath(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /** @return the res:/// uri Fresco loads a drawable resource from */
    public static Uri fromResourceId(int resourceId) {
        return UriUtil.getUriForResourceId(resourceId);
    }

    public static boolean isLocalFile(Uri uri) {
        return UriUtil.isLocalFileUri(uri);
    }

    public static boolean isLocalResource(Uri uri) {
        return UriUtil.isLocalResourceUri(uri);
    }

    /**
     * @return the file path behind a file:// uri or a media content:// uri, or null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                LogUtils.error("UriUtils", "no data column for " + uri, e);
            }
            return null;
        }
        return uri.getPath();
    }
}

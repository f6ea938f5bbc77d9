package tv.miroro.internal.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Uri helpers: file and resource uris as image loaders take them, and the file path behind one.
 */
public class UriUtils {
    private static final String SCHEME_RES = "res";

    /**
     * "file://" + the absolute path.
     */
    public static String fromFilePath(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * "res:///" + id, the uri of a drawable resource.
     */
    public static Uri fromResourceId(int resourceId) {
        return new Uri.Builder().scheme(SCHEME_RES).path(String.valueOf(resourceId)).build();
    }

    /**
     * The parsed uri, or null for an empty string.
     */
    public static Uri parseUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public static boolean isLocalFile(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isLocalResource(Uri uri) {
        return uri != null && SCHEME_RES.equals(uri.getScheme());
    }

    /**
     * The file path of a file uri, or of a content uri (its MediaStore data column); null when
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isLocalFile(uri)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }
}

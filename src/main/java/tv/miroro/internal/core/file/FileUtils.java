package tv.miroro.internal.core.file;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes file, or a directory with all it holds; true when nothing is left. A null or missing
     * file counts as deleted.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}

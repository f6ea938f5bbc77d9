package com.miroro.zues;

import android.content.Context;

import com.miroro.zues.utils.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the whole app: the parameters sent with every request or event, and the
 * app's working folders.
 */
public class AppConfig {
    /** Sent with every analytics event. */
    public static final Map<String, String> commonParams = new HashMap<>();
    /** Device fields (device_id, device_mac...) collected at start. */
    public static final Map<String, String> deviceParams = new HashMap<>();

    /**
     * Folders under the app's cache folder, each ending with a separator. They are made when
     * this class is first used, so the application must be bound by then.
     */
    public static class Paths {
        public static final String CACHE_DIR = dir("cache");
        public static final String IMAGE_DIR = dir("image");
        public static final String THUMB_DIR = dir("thumb");

        private static String dir(String name) {
            Context context = AppUtils.getApplication();
            File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File dir = new File(root, name);
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }
    }
}

/*
 * Holds the process-wide Application, tracks its activities, and gathers small helpers for
 * strings, numbers, files, media and thumbnail drawables. The Application is bound through init or
 * bindApplication, or lazily by getApplication, which falls back to reading it from ActivityThread
 * by reflection. Binding registers the nested ActivityTracker, which keeps activities in
 * most-recently-used order, counts started activities to tell foreground from background, and runs
 * destroy listeners. Image helpers map a path to a thumbnail file named from its hash and decode
 * that file into an in-memory drawable cache. Without the file they load the bitmap through
 * FrescoBitmapLoader on an IO thread and write the thumbnail, so the next call can use it.
 */
package com.miroro.zues.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import com.miroro.zues.AppConfig;
import com.miroro.zues.toolkit.cache.HybridCache;
import com.miroro.zues.toolkit.cache.SizeCalculator;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

@SuppressWarnings("All")
public class AppUtils {
    /**
     * Bound Application, null until init, bindApplication or getApplication succeeds;
     * cacheDrawable reads it directly to build BitmapDrawables.
     */
    public static Application app;
    /**
     * Single lifecycle tracker registered on whichever Application is bound; its counters survive
     * a rebind, but its activity list is cleared.
     */
    private static final ActivityTracker tracker = new ActivityTracker();
    /**
     * Reflective handle to TextLine's sCached field, resolved in the static initializer; null when
     * that lookup fails.
     */
    private static final Field cachedField;

    /**
     * A null context resolves the Application by reflection; otherwise the context's application
     * context is used, so an Activity can be passed.
     */
    public static void init(Context context) {
        if (context == null) {
            bindApplication(findApplication());
        } else {
            bindApplication((Application) context.getApplicationContext());
        }
    }

    /**
     * The first bind registers the tracker. Later binds are ignored unless an Application of a
     * different class is passed; then the tracker moves to it and the recorded activities are
     * dropped. A null argument on the first bind falls back to findApplication, which throws if
     * nothing is found.
     */
    public static void bindApplication(Application application) {
        if (AppUtils.app == null) {
            if (application == null) {
                AppUtils.app = findApplication();
            } else {
                AppUtils.app = application;
            }
            AppUtils.app.registerActivityLifecycleCallbacks(tracker);
        } else {
            if (application != null
                    && application.getClass() != AppUtils.app.getClass()) {
                AppUtils.app.unregisterActivityLifecycleCallbacks(tracker);
                tracker.activities.clear();
                AppUtils.app = application;
                app.registerActivityLifecycleCallbacks(tracker);
            }
        }
    }

    /**
     * Asks ActivityThread.currentActivityThread() for its Application by reflection; any
     * reflection failure or a null result ends in a NullPointerException, so callers must be ready
     * for it.
     */
    private static Application findApplication() {
        try {
            Class<?> activityThread = Class
                    .forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread")
                    .invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(
                    thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * Double-checked lazy bind: returns the bound Application, otherwise tries the reflective
     * lookup under the class lock and swallows its failure, so the result can still be null.
     */
    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        if (app != null) {
            return app;
        }
        synchronized (AppUtils.class) {
            if (app == null) {
                try {
                    bindApplication(findApplication());
                } catch (Exception e) {
                }
            }
        }
        return app;
    }

    /**
     * @return false from the stop of the app's last started activity until one resumes again
     */
    public static boolean isForeground() {
        return !tracker.inBackground;
    }

    static ActivityTracker getTracker() {
        return tracker;
    }

    /**
     * Hands out the tracker's live list, not a copy, so callers that finish activities while
     * iterating should copy it first, as exitApp does.
     */
    static LinkedList<Activity> getActivities() {
        return tracker.activities;
    }

    /**
     * Lifecycle callbacks that keep activities in order of last use (newest at the end), decide
     * foreground versus background from a count of started activities, and run per-activity
     * destroy listeners.
     */
    static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        final LinkedList<Activity> activities = new LinkedList<>();
        /**
         * Foreground listeners keyed by an owner object; notifyForeground walks the values.
         */
        final Map<Object, ForegroundListener> listeners = new HashMap<>();
        /**
         * Destroy listeners per activity; an entry is removed once its activity is destroyed and
         * the listeners have run.
         */
        final Map<Activity, Set<ActivityDestroyListener>> destroyListeners = new HashMap<>();
        /**
         * Activities started and not yet stopped; stops and restarts caused by configuration
         * changes are left out.
         */
        private int startedCount = 0;
        /**
         * Goes down by one for each stop during a configuration change and is paid back by the
         * following start, so a rotation leaves startedCount alone. Example: one activity rotates;
         * its stop makes this -1, its restart brings it back to 0, and startedCount stays 1.
         */
        private int configChangeCount = 0;
        private boolean inBackground = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            this.recordActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // While in background the activity is not recorded here; onActivityResumed records it
            // and moves the app back to foreground.
            if (!this.inBackground) {
                this.recordActivity(activity);
            }

            if (this.configChangeCount < 0) {
                ++this.configChangeCount;
            } else {
                ++this.startedCount;
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
            this.recordActivity(activity);
            // The switch back to foreground happens on resume, not on start, and listeners hear it
            // once per switch.
            if (this.inBackground) {
                this.inBackground = false;
                this.notifyForeground(true);
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.isChangingConfigurations()) {
                --this.configChangeCount;
            } else {
                --this.startedCount;
                // Reaching zero means no activity is started any more; the <= test also catches a
                // count that has gone below zero.
                if (this.startedCount <= 0) {
                    this.inBackground = true;
                    this.notifyForeground(false);
                }
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * Drops the activity from the list, runs its destroy listeners, then clears input method
         * references into its window.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            this.notifyDestroyed(activity);
            clearInputMethodLeaks(activity);
        }

        /**
         * Scans from the most recently used end for the first activity that is not finishing and,
         * from API 17 where isDestroyed exists, not destroyed. If none is found, it asks
         * ActivityThread for an unpaused activity and records it, so the result can be null.
         */
        Activity findTopActivity() {
            if (!activities.isEmpty()) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity activity = activities.get(i);
                    if (activity != null
                            && !activity.isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                        return activity;
                    }
                }
            }
            Activity activity = findActivityFromThread();
            if (activity != null) {
                recordActivity(activity);
            }
            return activity;
        }

        /**
         * Ignores null arguments; a listener already registered for the activity is not added
         * twice.
         */
        void addDestroyListener(Activity activity, ActivityDestroyListener l) {
            if (activity == null || l == null) {
                return;
            }
            Set<ActivityDestroyListener> set;
            if (!destroyListeners.containsKey(activity)) {
                set = new HashSet<ActivityDestroyListener>();
                destroyListeners.put(activity, set);
            } else {
                set = destroyListeners.get(activity);
                if (set.contains(l)) {
                    return;
                }
            }
            set.add(l);
        }

        private void notifyForeground(boolean foreground) {
            if (listeners.isEmpty()) return;
            for (ForegroundListener l : this.listeners.values()) {
                if (l == null) {
                    return;
                }
                if (foreground) {
                    l.onForeground();
                } else {
                    l.onBackground();
                }
            }
        }

        /**
         * Moves a known activity to the end of the list and appends a new one, so the end is
         * always the most recently used. The named permission activity class is never recorded, so
         * it never becomes the top activity.
         */
        private void recordActivity(Activity activity) {
            String cls = activity.getClass().getName();
            if ("com.blankj.utilcode.util.PermissionUtils$PermissionActivity".equals(cls)) {
                return;
            }
            if (this.activities.contains(activity)) {
                if (!this.activities.getLast().equals(activity)) {
                    this.activities.remove(activity);
                    this.activities.addLast(activity);
                }
            } else {
                this.activities.addLast(activity);
            }

        }

        /**
         * Matches by identity, calls each listener for that activity, and removes the entry, so
         * listeners run once and the map stops holding the activity.
         */
        private void notifyDestroyed(Activity activity) {
            Iterator<Map.Entry<Activity, Set<ActivityDestroyListener>>> iter = this.destroyListeners.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Activity, Set<ActivityDestroyListener>> entry = iter.next();
                if (entry.getKey() == activity) {
                    Set<ActivityDestroyListener> listeners = entry.getValue();
                    for (ActivityDestroyListener l : listeners) {
                        l.onActivityDestroyed(activity);
                    }
                    iter.remove();
                }
            }
        }

        /**
         * Reflection fallback: reads ActivityThread's mActivityList map and returns the activity
         * of the first record whose paused flag is false. It returns null when the map is null,
         * when no record is unpaused, or when any reflection step fails.
         */
        private Activity findActivityFromThread() {
            try {
                Class<?> activityThread = Class
                        .forName("android.app.ActivityThread");
                Object thread = activityThread.getMethod(
                        "currentActivityThread").invoke(null);
                Field activitiesField = activityThread
                        .getDeclaredField("mActivityList");
                activitiesField.setAccessible(true);
                Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
                if (activities == null) {
                    return null;
                }
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass
                            .getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass
                                .getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Clears views of the destroyed activity still held by InputMethodManager to avoid leaking it.
        private static void clearInputMethodLeaks(Activity act) {
            if (act == null) {
                return;
            }
            Application app = AppUtils.getApplication();
            InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            String[] fieldNames = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
            int count = fieldNames.length;

            for (int i = 0; i < count; ++i) {
                String fName = fieldNames[i];

                try {
                    Field field = InputMethodManager.class.getDeclaredField(fName);
                    if (field == null) {
                        continue;
                    }

                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }

                    Object v = field.get(imm);
                    // Only views whose root is this activity's decor root are nulled, so views of
                    // other windows held by the manager stay in place. A field absent on a
                    // platform version makes getDeclaredField throw, and the catch skips it.
                    if (v instanceof View && ((View) v).getRootView() == act.getWindow().getDecorView().getRootView()) {
                        field.set(imm, null);
                    }
                } catch (Throwable ignored) {
                }
            }

        }
    }

    /**
     * Clears the rich text cache and drops both memory caches; cacheDrawable creates a new
     * drawable cache on its next put.
     */
    public static synchronized void releaseCaches() {
        RichTextCache.clear();
        if (drawableCache != null) {
            drawableCache.clear();
            drawableCache = null;
        }
        if (integerCache != null) {
            integerCache.clear();
            integerCache = null;
        }
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    /**
     * Treats null, the empty string and the literal text "null" alike as absent.
     */
    public static boolean isNullOrNullString(String str) {
        return str == null || str.isEmpty() || str.equals("null");
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns 0 for absent text or for anything Integer.parseInt rejects, including overflow: "42"
     * gives 42, while "12a" and "3000000000" give 0.
     */
    public static int parseInt(String str) {
        if (isNullOrNullString(str)) return 0;
        int count = 0;
        try {
            count = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return count;
    }

    /**
     * Same rules as parseInt over the long range, so "3000000000" gives 3000000000 here.
     */
    public static long parseLong(String str) {
        if (isNullOrNullString(str)) return 0;
        long count = 0;
        try {
            count = Long.parseLong(str);
        } catch (NumberFormatException e) {
        }
        return count;
    }

    /**
     * Created lazily by cacheDrawable and set back to null by the clear methods; every access goes
     * through a synchronized static method.
     */
    private static HybridCache<Drawable> drawableCache;
    private static HybridCache<Integer> integerCache;

    public static synchronized void clearDrawableCache() {
        if (drawableCache != null) {
            drawableCache.clear();
            drawableCache = null;
        }
    }

    /**
     * Looks in memory only; returns null when the cache was never created or was cleared.
     */
    @Nullable
    public static synchronized Drawable getCachedDrawable(String path) {
        if (drawableCache != null) {
            return drawableCache.get(path);
        }
        return null;
    }

    /**
     * Accepts a Drawable as is or wraps a Bitmap with the bound Application's resources. Any other
     * type, or a failure such as no bound Application, returns null and caches nothing.
     */
    @Nullable
    public static synchronized Drawable cacheDrawable(String path, Object obj) {
        if (obj == null) return null;
        Drawable drawable = null;
        try {
            if (obj instanceof Drawable) {
                drawable = (Drawable) obj;
            } else if (obj instanceof Bitmap) {
                drawable = new BitmapDrawable(AppUtils.app.getResources(), (Bitmap) obj);
            }

            if (drawable != null) {
                if (drawableCache == null) {
                    // The size calculator weighs every drawable as 1, whatever its pixel size.
                    drawableCache = new HybridCache<>(15, new SizeCalculator() {
                        @Override
                        public int sizeOf(String key, Object value) {
                            return calculateSize(key, (Drawable) value);
                        }

                        public int calculateSize(String key, Drawable value) {
                            return 1;
                        }
                    });
                }
                drawableCache.put(path, drawable);
            }
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Names the thumbnail after the path's hashCode, so the same path always maps to the same
     * file. The hash can be negative, giving a name such as -12345.thp; an absent path gives an
     * empty string.
     */
    public static String getThumbPath(String imagePath) {
        String cachedPath;
        if (isNullOrNullString(imagePath)) {
            cachedPath = "";
        } else {
            cachedPath = AppConfig.Paths.THUMB_DIR + imagePath.hashCode() + ".thp";
        }
        return cachedPath;
    }

    /**
     * Returns a drawable only once the thumbnail file exists, trying the memory cache before
     * decoding the file. Without the file it returns null at once and loads on the IO thread,
     * which caches the drawable and writes the file, so a later call can succeed.
     */
    @Nullable
    public static Drawable getDrawable(String imagePath) {
        Drawable drawable = null;
        if (isNullOrNullString(imagePath)) {
            return null;
        }

        String cachePath = getCachedFilePath(imagePath);
        if (isNullOrNullString(cachePath)) {
            if (!isNullOrNullString(imagePath)) {
                RxExecutor.post(null, EventThread.IO, () -> loadAndCache(imagePath));
            }
            return null;
        }

        drawable = getCachedDrawable(imagePath);
        if (drawable != null) {
            return drawable;
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
            if (bitmap != null) {
                drawable = cacheDrawable(imagePath, bitmap);
            }
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Fills both cache levels: the drawable in memory and a PNG thumbnail at getThumbPath, which
     * getCachedFilePath then finds.
     */
    private static void loadAndCache(String path) {
        Bitmap bitmap = FrescoBitmapLoader.loadBitmap(path, 0, 0);
        if (bitmap != null) {
            cacheDrawable(path, bitmap);
            BitmapUtils.saveBitmap(bitmap, new File(getThumbPath(path)), Bitmap.CompressFormat.PNG, 75);
        }
    }

    /**
     * Without a thumbnail, the bitmap is loaded on the IO scheduler and the callback runs on the
     * main thread, with null on failure. With a thumbnail, the callback runs on the calling thread
     * from memory or from the decoded file. An absent url reports null at once, and the
     * subscription joins the given CompositeDisposable so disposing it drops a pending callback.
     */
    public static void loadDrawableAsync(CompositeDisposable disposable, final String url, final DrawableCallback callback) {
        if (isNullOrNullString(url)) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }

        String cachePath = getCachedFilePath(url);
        if (isNullOrNullString(cachePath)) {
            Disposable d = Observable.create(new ObservableOnSubscribe<Drawable>() {
                @Override
                public void subscribe(ObservableEmitter<Drawable> subscriber) throws Exception {
                    Bitmap bitmap = FrescoBitmapLoader.loadBitmap(url, 0, 0);
                    if (bitmap != null) {
                        Drawable drawable = cacheDrawable(url, bitmap);
                        BitmapUtils.saveBitmap(bitmap, new File(getThumbPath(url)), Bitmap.CompressFormat.PNG, 75);
                        subscriber.onNext(drawable);
                    } else {
                        // Any failure reaches the callback as null through notifyError.
                        subscriber.onError(new Throwable());
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable -> notifySuccess(callback, drawable),
                    throwable -> notifyError(callback, throwable));
            if (disposable != null) {
                disposable.add(d);
            }
        } else {
            Drawable drawable = getCachedDrawable(url);
            if (drawable != null) {
                if (callback != null) {
                    callback.onLoaded(drawable);
                }
                return;
            }

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
                if (bitmap != null) {
                    drawable = cacheDrawable(url, bitmap);
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                callback.onLoaded(drawable);
            }
        }
    }

    private static void notifySuccess(DrawableCallback callback, Drawable drawable) throws Exception {
        if (callback != null) {
            callback.onLoaded(drawable);
        }
    }

    private static void notifyError(DrawableCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.onLoaded(null);
        }
    }

    /**
     * Returns the thumbnail path only when a regular file exists there, otherwise an empty string,
     * which getDrawable and loadDrawableAsync treat as the cue to load the image.
     */
    public static String getCachedFilePath(String imagePath) {
        String cachedPath;
        if (isNullOrNullString(imagePath)) {
            cachedPath = "";
        } else {
            cachedPath = getThumbPath(imagePath);
            File target = new File(cachedPath);
            if (!target.isFile() || !target.exists()) {
                LogUtils.debug("Utils", "image( " + imagePath + " ): not exists");
                cachedPath = "";
            }
        }
        return cachedPath;
    }

    /**
     * Takes the size from the stream's available() count; returns 0 for a missing file or when
     * opening or reading fails, and the stream is closed in each case.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
                LogUtils.error("Utils", "get log file size failed", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return size;
    }

    /**
     * Creates the target file first; then, when the source exists, copies it through a 1444-byte
     * buffer, replacing any earlier target content. Errors are printed, not rethrown.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    int length;
                    int bytesum = 0;
                    while ((length = inStream.read(buffer)) != -1) {
                        bytesum += length; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Copies the file into the public DCIM folder under the same name and broadcasts a media scan
     * of the copy so gallery apps pick it up; a missing file does nothing.
     */
    public static void saveToGallery(Context context, File file) {
        if (file.exists()) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + file.getName();
            copyFile(file.getAbsolutePath(), path);

            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    public static String getAppFilesPath(Context context) {
        String appFilesPath;
        // Internal storage is used when external storage is both unmounted and removable, or when
        // no external files dir is available.
        if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            appFilesPath = context.getFilesDir().getAbsolutePath();
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            appFilesPath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        }
        LogUtils.debug("Utils", "appFilesPath:" + appFilesPath);
        return appFilesPath;
    }

    /**
     * Formats seconds as mm:ss, padding values below 10 with a zero: 7 gives "00:07", 125 gives
     * "02:05", and 6000 gives "100:00" because minutes are not folded into hours.
     */
    public static String formatDuration(int duration) {
        String res;
        if (duration < 60) {
            if (duration > 9) {
                res = "00:" + duration;
            } else {
                res = "00:0" + duration;
            }
        } else {
            int min = duration / 60;
            int sec = duration % 60;
            res = (min > 9) ? (min + ":") : ("0" + min + ":");
            res += (sec > 9) ? sec : ("0" + sec);
        }
        return res;
    }

    /**
     * A content uri that other apps may read, through the FileProvider of authority package name
     * plus ".fileProvider".
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, DensityUtils.getPackageName(context) + ".fileProvider", file);
    }

    /** Asks the media store to index the file, so gallery apps show it. */
    public static void scanMediaFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /** Finishes every open activity, then ends the process. */
    public static void exitApp() {
        // Iterates over a copy because the tracker's list may change while activities finish.
        for (Activity activity : new ArrayList<>(getActivities())) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Looks the file up in the video media store by path and builds a content uri from its id. If
     * no row exists it inserts one, and if that yields null it falls back to the same FileProvider
     * uri as getFileUri.
     */
    public static Uri getVideoUri(Context context, File file) {
        Uri uri = null;
        String videoPath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{videoPath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, videoPath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (uri == null) {
            uri = FileProvider.getUriForFile(context, DensityUtils.getPackageName(context) + ".fileProvider", file);
        }
        return uri;
    }

    /**
     * Receives null when the image could not be loaded or decoded.
     */
    public interface DrawableCallback {
        void onLoaded(Drawable drawable);
    }

    /**
     * Called by the tracker when the app moves between foreground and background.
     */
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Called once per registration, after the activity has been removed from the tracker's list.
     */
    public interface ActivityDestroyListener {
        void onActivityDestroyed(Activity activity);
    }

    static {
        // Looks up TextLine's private sCached field by reflection; a failure is printed and leaves
        // the field null.
        Field field = null;

        try {
            Class<?> clazz = Class.forName("android.text.TextLine");
            field = clazz.getDeclaredField("sCached");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cachedField = field;
    }
}

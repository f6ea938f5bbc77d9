/*
 * Puts nine-patch backgrounds loaded from URLs onto views, using a memory cache, then a disk
 * cache, then an HTTP download. setBackground shows a placeholder resource and, on a memory miss,
 * queues a LoadDrawableTask on TaskExecutor. That task reads the image from disk or downloads it
 * into the disk cache, decodes it, stores the drawable in memory and posts an ApplyDrawableTask to
 * the main looper. viewTags holds each view's latest url, and each task compares against it so a
 * reused view never gets an old image. The single instance is created lazily and torn down by
 * release().
 */
package com.miroro.oasis.toolkit.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.miroro.zues.toolkit.cache.disk.DiskCache;
import com.miroro.zues.toolkit.cache.HybridCache;
import com.miroro.zues.toolkit.image.FileNameGenerator;
import com.miroro.zues.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.router.Router;
import tv.miroro.internal.core.executor.TaskExecutor;
import tv.miroro.widget.ninepatch.BitmapType;

public class NinePatchCache {
    /**
     * Disk keys are the decimal absolute value of the url's String.hashCode.
     */
    private static final FileNameGenerator keyGenerator = s -> hashKey(s);
    private DiskCache diskCache = null;
    /**
     * Weak keys let views be collected without unregistering. The map is synchronized because
     * setBackground writes it while executor tasks read it.
     */
    private Map<View,String> viewTags = Collections.synchronizedMap(new WeakHashMap<View, String>());
    /**
     * sizeOf weighs every drawable as 1, whatever its pixel size.
     */
    private final HybridCache<Drawable> memoryCache = new HybridCache<>(15, (s, drawable) -> sizeOf(s, drawable));

    private static NinePatchCache instance;
    public static NinePatchCache getInstance() {
        if (instance == null) {
            synchronized (NinePatchCache.class) {
                if (instance == null) {
                    instance = new NinePatchCache();

                }
            }
        }
        return instance;

    }
    /**
     * Clears memory and flushes and closes the disk cache; the next getInstance builds a new
     * instance that opens the disk cache again.
     */
    public static void release() {
        if (instance != null) {
            instance.closeCaches();
            instance = null;
        }
    }
    /**
     * If opening fails, diskCache stays null, loadDrawable returns null for every url and views
     * keep their placeholder.
     */
    private NinePatchCache() {
        try
        {
            File diskCacheDir = diskCacheDir(Router.getContext(),
                    "bubbleBg");
            if (!diskCacheDir.exists())
            {
                diskCacheDir.mkdirs();
            }
            // Entries are read and written at value index 0 below; the last argument is 10 * 1024
            // * 1024 = 10,485,760.
            diskCache = DiskCache.open(diskCacheDir,
                    1,
                    1,
                    10 * 1024 * 1024);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void closeCaches(){
        if (memoryCache != null) {
            memoryCache.clear();
        }
        try {
            if (diskCache != null) {
                if (!diskCache.isClosed()) {
                    diskCache.flush();
                }
                diskCache.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setBackground(String url,View view,int drawableResId){
        if (view == null) return;
        if (AppUtils.isNullOrNullString(url)) {
            view.setBackgroundResource(drawableResId);
            return;
        }
        // Recorded before the lookup, so any in-flight task for an earlier url on this view now
        // sees itself as stale.
        viewTags.put(view,url);
        Drawable d = null;
        if (memoryCache != null) {
            d = memoryCache.get(url);
        }
        if (d != null) {
            // newDrawable from the shared constant state gives each view its own instance, so
            // state set on one view does not change another view showing the same cached image.
            view.setBackgroundDrawable(d.getConstantState().newDrawable());
        } else {
            // The placeholder stays until the load task applies the image, and it remains if
            // loading fails.
            view.setBackgroundResource(drawableResId);
            scheduleLoad(url,view);
        }
    }
    // true once the view has been bound to another url (or released)
    private boolean isStale(ViewRequest request) {
        String tag = viewTags.get(request.view);
        return tag == null || !tag.equals(request.url);
    }
    private void scheduleLoad(String url,View view) {
        ViewRequest request = new ViewRequest(url, view);
        TaskExecutor.getInstance().execute(new LoadDrawableTask(request));
    }
    private File diskCacheDir(Context context, String uniqueName)
    {
        String cachePath;
        // The external cache directory is used when external storage is mounted or not removable;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
        {
            cachePath = context.getExternalCacheDir().getPath();
        }
        else
        {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }
    private Drawable readDiskCache(String key) {
        if (diskCache == null) return null;
        InputStream in = null;
        try {
            DiskCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) return null;
            in = snapshot.getInputStream(0);
            NinePatchDrawable d = null;

            // images are decoded as xhdpi sources, then scaled to the screen density
            final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
            decodingOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
            // The empty Rect receives the padding decoded from the image.
            Bitmap bmp = BitmapFactory.decodeStream(in, new Rect(), decodingOptions);
            d = BitmapType.getNinePatchDrawable(Router.getContext().getResources(), bmp, null);
            // Scales drawing from the 320 dpi source to the screen: on a 480 dpi screen the image
            // is drawn at 480 / 320 = 1.5 times its pixel size.
            d.setTargetDensity(Router.getContext().getResources().getDisplayMetrics().densityDpi);

            return d;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    private Drawable loadDrawable(String url) {
        if (diskCache == null) return null;
        String key = keyGenerator.generate(url);
        DiskCache.Editor editor = null;
        Drawable d = null;
        try {
            // Disk is tried first, so a url downloaded earlier, including in a past session, skips
            // the network.
            d = readDiskCache(key);
            if (d == null) {
                // When edit returns null, nothing is downloaded and d stays null.
                editor = diskCache.edit(key);
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);

                    HttpClient http = Router.getInstance().getComponent(HttpClient.class);
                    if (http == null) {
                        editor.abort();
                        return null;
                    }

                    // The body streams straight into the cache entry; after commit it is decoded
                    // through readDiskCache, so new and cached images follow one decoding path.
                    boolean success = http.download(url, out);
                    if (success) {
                        editor.commit();
                        d = readDiskCache(key);
                    } else {
                        // Aborting means nothing is committed under this key, so a later load
                        // tries the download again.
                        editor.abort();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }
        return d;
    }
    private class ViewRequest {
        String url;
        View view;
        ViewRequest(String url,View view) {
            this.url = url;
            this.view = view;
        }
    }

    class LoadDrawableTask implements Runnable {
        ViewRequest request;
        LoadDrawableTask(ViewRequest request) {
            this.request = request;
        }
        @Override
        public void run() {
            // Skips the work for a view that was rebound before the task ran.
            if(isStale(request)) return;
            if (AppUtils.isNullOrNullString(request.url)){
                return;
            }
            Drawable d = loadDrawable(request.url);
            if (d == null) {
                return;
            }
            // Cached before the second staleness check, so the drawable serves later requests even
            // if this view has moved on.
            memoryCache.put(request.url, d);

            // The result is posted to the UI thread through the main looper.
            if (isStale(request)) return;
            // The view can be rebound while the post waits in the main queue, which is why
            // ApplyDrawableTask checks staleness once more.
            new Handler(Looper.getMainLooper()).post(new ApplyDrawableTask(d, request));
        }
    }

    class ApplyDrawableTask implements Runnable {
        Drawable drawable;
        ViewRequest request;

        ApplyDrawableTask(Drawable drawable, ViewRequest request) {
            this.drawable = drawable;
            this.request = request;
        }

        @Override
        public void run() {
            if (isStale(request)) return;
            request.view.setBackgroundDrawable(drawable);
        }
    }

    private static int sizeOf(String url, Drawable d) {
        return 1;
    }
    private static String hashKey(String s) {
        // A null string maps to key "0".
        int hashCode = s==null? 0 :Math.abs(s.hashCode());
        return String.valueOf(hashCode);
    }
}

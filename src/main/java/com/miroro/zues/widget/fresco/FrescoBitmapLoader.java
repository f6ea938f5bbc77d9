/*
 * Sets up Fresco's image pipeline and offers three loads that need no view: a blocking decode
 * returning a bitmap copy, a download that writes the encoded bytes into a folder, and a fetch
 * that hands back the disk-cache file of an image. The two asynchronous loads subscribe to Fresco
 * data sources on one shared single-thread executor, so their callbacks run one at a time on that
 * worker. Only download results are moved to the main thread, through the shared main-looper
 * handler. Every other method needs init to have run first, since each goes through
 * Fresco.getImagePipeline or the pipeline factory.
 */
package com.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.UriUtils;
import com.miroro.zues.widget.photoview.hugephoto.HugeImageLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Fresco set-up and the image loads that need no view: decoded bitmaps, downloads to a folder,
 * and files of big images.
 */
public class FrescoBitmapLoader {
    private static final String TAG = "FrescoBitmapLoader";
    /**
     * One worker runs every subscriber callback, file copy and onStart in submission order, so a
     * long copy delays later results.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Starts Fresco, downloading through client; fetched bytes are kept in Java memory and JPEGs are
     * resized and rotated in Java, which needs no native code.
     */
    public static void init(Context context, OkHttpClient client) {
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, client)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
    }

    /** Holds new requests back, e.g. while a list flings. */
    public static void pause() {
        Fresco.getImagePipeline().pause();
    }

    public static void resume() {
        Fresco.getImagePipeline().resume();
    }

    /**
     * Loads and decodes url; blocks, so call it off the main thread.
     *
     * @param width  decode width in px, 0 for full size (so is height)
     * @return a copy of the bitmap, or null when it could not be loaded
     */
    public static Bitmap loadBitmap(String url, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(url));
        // Resizing needs both sides positive: width 200 with height 0 decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
        CloseableReference<CloseableImage> ref = null;
        try {
            // Blocks the calling thread until the source finishes, and throws its failure cause,
            // which the catch below logs.
            ref = DataSources.waitForFinalResult(source);
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                Bitmap bitmap = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
                // An immutable copy is returned because the underlying bitmap belongs to the
                // pooled reference closed in finally.
                return bitmap.copy(bitmap.getConfig(), false);
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, "loadBitmap failed: " + url, e);
        } finally {
            // The reference and the data source are closed on every path, including failure and a
            // null ref.
            CloseableReference.closeSafely(ref);
            source.close();
        }
        // Reached on failure, on no result, or when the result is not a CloseableBitmap.
        return null;
    }

    /**
     * Saves the image at url into dir, under a name made from the url; listener hears on the main
     * thread whether it worked and the path of the file.
     */
    public static void download(final String url, final String dir, final DownloadListener listener) {
        // Encoded bytes, not a decoded bitmap, so the file keeps the image's own format.
        DataSource<CloseableReference<PooledByteBuffer>> source = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(UriUtils.parseUri(url)), null);
        source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results are skipped, and only the final one is written.
                if (!dataSource.isFinished()) {
                    return;
                }
                // A null result leaves file null, which is reported as failure.
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                File file = null;
                try {
                    if (ref != null) {
                        File folder = new File(dir);
                        // Whether mkdirs succeeds is not checked. A folder that cannot be made
                        // makes FileOutputStream throw, which the catch handles.
                        folder.mkdirs();
                        // The name is the hex of url.hashCode plus the detected extension, so the
                        // same url always maps to the same file, and a later download overwrites
                        // it.
                        file = new File(folder, Integer.toHexString(url.hashCode()) + extension(ref.get()));
                        copy(new PooledByteBufferInputStream(ref.get()), file);
                    }
                } catch (IOException e) {
                    LogUtils.error(TAG, "download not saved: " + url, e);
                    // Any partly written file is reported as a failure with no path.
                    file = null;
                } finally {
                    // Closed only after the copy, since the stream reads straight from the pooled
                    // buffer.
                    CloseableReference.closeSafely(ref);
                }
                deliver(listener, file != null, file == null ? null : file.getAbsolutePath());
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                LogUtils.error(TAG, "download failed: " + url, dataSource.getFailureCause());
                deliver(listener, false, null);
            }
        }, EXECUTOR);
    }

    /**
     * Gets a big image as a file of Fresco's disk cache. A cached image is handed over at once
     * through onLoaded; else the download reports onStart, onProgress, then onLoadedInBackground
     * or onFailure, then onFinish, all on a worker thread.
     */
    public static void load(final Uri uri, final HugeImageLoadCallback callback) {
        final ImageRequest request = ImageRequest.fromUri(uri);
        // The cache check runs on the caller's thread. On a hit, onLoaded runs there, and onStart
        // and onFinish are never called.
        File cached = cachedFile(request, null);
        if (cached != null) {
            callback.onLoaded(cached, isGif(cached));
            return;
        }
        DataSource<CloseableReference<PooledByteBuffer>> source = Fresco.getImagePipeline().fetchEncodedImage(request, null);
        source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                // Passing the fetched bytes makes cachedFile write them into the cache when
                // Fresco's own write is not there yet. The ref can be closed right after, since
                // the file now holds the bytes.
                File file = cachedFile(request, ref);
                CloseableReference.closeSafely(ref);
                if (file != null) {
                    callback.onLoadedInBackground(file, isGif(file));
                } else {
                    callback.onFailure();
                }
                callback.onFinish();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onFailure();
                callback.onFinish();
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Progress 0..1 becomes a whole percent: 0.456 gives 45.
                callback.onProgress((int) (dataSource.getProgress() * 100));
            }
        }, EXECUTOR);
        // onStart goes to the same worker as the subscriber callbacks, queued after subscribe.
        EXECUTOR.execute(callback::onStart);
    }

    /** The file of request in the main disk cache; fetched bytes go in first when Fresco's own write (on another thread) is not done. */
    private static File cachedFile(ImageRequest request, CloseableReference<PooledByteBuffer> fetched) {
        // The key is built from the request with no caller context.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        FileCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        BinaryResource resource = cache.getResource(key);
        try {
            // With fetched null this is only a lookup, and a miss returns null.
            if (resource == null && fetched != null) {
                resource = cache.insert(key, WriterCallbacks.from(new PooledByteBufferInputStream(fetched.get())));
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "caching failed: " + request.getSourceUri(), e);
        }
        // Only a file-backed resource yields a file. Any other kind gives null.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    private static boolean isGif(File file) {
        try {
            return ImageFormatChecker.getImageFormat(file.getAbsolutePath()) == DefaultImageFormats.GIF;
        } catch (Exception e) {
            return false;
        }
    }

    private static String extension(PooledByteBuffer buffer) throws IOException {
        // Reads the format from the buffer's header bytes. Its IOException reaches download's
        // catch.
        ImageFormat format = ImageFormatChecker.getImageFormat(new PooledByteBufferInputStream(buffer));
        String ext = format.getFileExtension();
        // An unknown format has no extension, so the file gets no dot.
        return ext == null ? "" : "." + ext;
    }

    private static void copy(InputStream in, File file) throws IOException {
        // Try-with-resources closes both streams, even when a read or write fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void deliver(DownloadListener listener, boolean success, String path) {
        // With a null listener the result is dropped, though the file is still written.
        if (listener != null) {
            MAIN.post(() -> listener.onComplete(success, path));
        }
    }

    public interface DownloadListener {
        void onComplete(boolean isSuccess, String path);
    }
}

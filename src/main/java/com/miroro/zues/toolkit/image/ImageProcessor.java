/*
 * Turns image files into scaled, optionally rotated and size-capped bitmaps and writes them back
 * out as files. compressToFile detects the format and copies GIF and animated WebP without
 * re-encoding. Other formats go through decodeBitmap and are saved with BitmapUtils, and on
 * failure it falls back to describing the source file through buildFileResult. decodeBitmap and
 * compressToFile first pass the options through withDefaults, which fills in missing values in
 * place. The class is a lazily created singleton, and compressAsync runs compressToFile on the
 * RxJava io scheduler.
 */
package com.miroro.zues.toolkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.miroro.zues.AppConfig;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.IoUtils;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decodes, compresses and copies image files according to {@link ImageOptions}.
 */
public class ImageProcessor {

    /**
     * 10,240,000 pixels, the pixel cap used when the options give none.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final long DEFAULT_MAX_PIXELS = 1024 * 10000;
    private static final int DEFAULT_QUALITY = 100;
    private static final int DEFAULT_MAX_SIZE = 1280;
    private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Builds output names from the current time in milliseconds followed by the absolute hash of
     * the old name, or 0 for a null name.
     */
    public static final FileNameGenerator FILE_NAME_GENERATOR = new FileNameGenerator() {

        @Override
        public String generate(String oldName) {
            // Math.abs leaves Integer.MIN_VALUE negative, so that one hash puts a minus sign in
            // the name.
            int code = oldName == null ? 0 : Math.abs(oldName.hashCode());
            return String.valueOf(System.currentTimeMillis()) + String.valueOf(code);
        }
    };

    /**
     * Shared options handed out when a caller passes null. They are mutable, so withDefaults
     * resets their quality every time it returns them.
     */
    public static volatile ImageOptions DEFAULT_OPTIONS;

    private static volatile ImageProcessor instance;
    /**
     * Weak references to the mutable bitmaps passed to trackBitmap; the set is synchronized so
     * that concurrent compress calls can add to it.
     */
    private final Set<WeakReference<Bitmap>> bitmapRefs = Collections.synchronizedSet(new HashSet<WeakReference<Bitmap>>());

    static {
        // maxBytes of -1 means decodeBitmap skips compressBitmap by default, and the output
        // directory comes from AppConfig.Paths.CACHE_DIR.
        DEFAULT_OPTIONS = new ImageOptions.Builder()
                .withMaxSize(DEFAULT_MAX_SIZE)
                .withQuality(DEFAULT_QUALITY)
                .withAutoRotate(true)
                .withFormat(Bitmap.CompressFormat.JPEG)
                .withMaxBytes(-1L)
                .withOutputDir(new File(AppConfig.Paths.CACHE_DIR))
                .withFileNameGenerator(FILE_NAME_GENERATOR)
                .withMaxPixels(DEFAULT_MAX_PIXELS)
                .build();
    }

    /**
     * The volatile field makes the fully built instance visible to other threads. The second null
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static ImageProcessor getInstance() {
        if (instance == null) {
            synchronized (ImageProcessor.class) {
                if (instance == null) {
                    instance = new ImageProcessor();
                }
            }
        }
        return instance;
    }

    private ImageProcessor() {
    }

    /**
     * Returns null when the file is missing, is a directory, cannot be read as an image or runs
     * out of memory while decoding. Otherwise the result holds the final bitmap and its real width
     * and height after sampling, rotation and byte capping.
     */
    @Nullable
    public ImageResult<Bitmap> decodeBitmap(File file, ImageOptions opts) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        opts = withDefaults(opts);
        String filePath = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so that a sample
        // size can be chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // BitmapFactory reports -1 here when the header could not be decoded.
        if (options.outWidth < 0 || options.outHeight < 0) {
            return null;
        }
        // The smaller edge decides the scaling: for 4000x3000 with maxSize 1280, ceil(3000 / 1280)
        // = 3.
        int max = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        if (max > opts.getMaxSize()) {
            sampleSize = (int) Math.ceil(max * 1.0 / opts.getMaxSize());
        }
        // Continuing that example, 1000 * 1333 = 1,333,000 pixels is under the 10,240,000 cap, so
        // 3 is kept. For 8000x6000 with a maxSize that leaves sampleSize at 1, 48,000,000 pixels
        // give ceil(4.6875) = 5. BitmapFactory rounds inSampleSize down to a power of two, so 3
        // and 5 decode as 2 and 4.
        long pixels = options.outHeight / sampleSize * (options.outWidth / sampleSize);
        options.inSampleSize = pixels > opts.getMaxPixels() ? (int) Math.ceil(pixels * 1.0 / opts.getMaxPixels()) :
                sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // Running out of memory while decoding is caught and treated like a failed decode, so the
        // method returns null.
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        // A new rotated bitmap is created only when the EXIF rotation is positive.
        if (opts.isAutoRotate()) {
            int rotation = BitmapUtils.getExifRotation(filePath);
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        // A maxBytes of zero or below, as in the defaults, leaves the bitmap as decoded.
        if (opts.getMaxBytes() > 0L) {
            bitmap = compressBitmap(bitmap, opts);
        }
        ImageResult<Bitmap> result = new ImageResult<>();
        result.setData(bitmap);
        result.setWidth(bitmap.getWidth());
        result.setHeight(bitmap.getHeight());
        return result;
    }

    /**
     * Returns null only when the path is missing or is a directory. An unknown format, a failed
     * decode or a failed save returns the source file as described by buildFileResult, so a
     * non-null result alone does not mean a new file was written.
     */
    @Nullable
    public ImageResult<File> compressToFile(String path, ImageOptions option) {
        ImageOptions opts = withDefaults(option);
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        ImageFormat format = ImageFormat.UNKNOWN;
        FileInputStream inputStream = null;
        // Any exception while reading the header leaves the format UNKNOWN, which skips all the
        // processing below.
        try {
            inputStream = new FileInputStream(file);
            format = BitmapUtils.getImageFormat(inputStream);
        } catch (Exception ignored) {

        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        if (format == ImageFormat.UNKNOWN) {
            return buildFileResult(file, format);
        }
        // these formats are copied as they are instead of being re-encoded
        if (format == DefaultImageFormats.GIF || format == DefaultImageFormats.WEBP_ANIMATED) {
            return copyAndCompress(file, opts, format);
        }
        ImageResult<Bitmap> bitmap = decodeBitmap(file, opts);
        if (bitmap == null || bitmap.getData() == null) {
            return buildFileResult(file, format);
        }
        String name = file.getName();
        String newName = opts.getFileNameGenerator().generate(name);
        Bitmap.CompressFormat outFormat = opts.getFormat();
        // The extension follows the output format, not the source: JPEG gives jpg, PNG gives png
        // and any other CompressFormat gives webp.
        String extension = outFormat == Bitmap.CompressFormat.JPEG ? "jpg"
                : outFormat == Bitmap.CompressFormat.PNG ? "png" : "webp";
        File dir = opts.getOutputDir();
        // If the output directory cannot be created, the app cache directory is used instead,
        // whereas copyAndCompress gives up and returns the source.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = AppUtils.app.getCacheDir();
        }
        File target = new File(dir, newName + "." + extension);

        // When compressBitmap had to lower the quality, opts now holds 100, so this re-encodes the
        // already reduced bitmap at full quality.
        File out = BitmapUtils.saveBitmap(bitmap.getData(), target, opts.getFormat(), opts.getQuality());
        trackBitmap(bitmap.getData());
        if (out != null) {
            ImageResult<File> result = new ImageResult<>();
            result.setWidth(bitmap.getWidth());
            result.setHeight(bitmap.getHeight());
            result.setData(out);
            // path receives the detected source format's name, even though the saved file may be
            // in a different format.
            result.setPath(format.getName());
            return result;
        }
        return buildFileResult(file, format);
    }

    /**
     * Copies the file unchanged under a generated name with the detected format's extension. A
     * directory or I/O failure returns the source file instead of the target.
     */
    private ImageResult<File> copyAndCompress(File file, ImageOptions opts, ImageFormat format) {
        File dir = opts.getOutputDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return buildFileResult(file, format);
        }
        String name = file.getName();
        String newName = opts.getFileNameGenerator().generate(name);
        String extension = format.getFileExtension();
        File target = new File(dir, newName + "." + extension);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(target);
            IoUtils.copyStream(inputStream, outputStream);
        } catch (IOException e) {
            return buildFileResult(file, format);
        } finally {
            IoUtils.closeQuietly(inputStream, outputStream);
        }
        return buildFileResult(target, format);
    }

    /**
     * Reads only the header to get the dimensions; for a file it cannot decode, BitmapFactory
     * reports -1 for them, and the result carries those values.
     */
    private ImageResult<File> buildFileResult(File file, ImageFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ImageResult<File> result = new ImageResult<>();
        result.setHeight(options.outHeight);
        result.setWidth(options.outWidth);
        result.setData(file);
        result.setPath(format.getName());
        return result;
    }

    /**
     * Emits one result and then completes, working on the io scheduler. A null from compressToFile
     * reaches the subscriber as an error, because RxJava 2 emitters reject null values.
     */
    public Flowable<ImageResult<File>> compressAsync(final String path, final ImageOptions opts) {
        return Flowable.create(new FlowableOnSubscribe<ImageResult<File>>() {

            @Override
            public void subscribe(FlowableEmitter<ImageResult<File>> emitter) throws Exception {
                // Skips the work if the subscriber cancelled before the task started.
                if (!emitter.isCancelled()) {
                    emitter.onNext(compressToFile(path, opts));
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io());

    }

    /**
     * Returns the input bitmap when its first encoding already fits maxBytes. Otherwise it returns
     * a new bitmap decoded from the first lower-quality attempt that fits, or from the lowest
     * quality tried when none fits.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, ImageOptions opts) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            int quality = opts.getQuality();
            bitmap.compress(opts.getFormat(), quality, output);
            if (output.size() > opts.getMaxBytes()) {
                // Starting at 100, the attempts are 95, 90 and so on down to 0. Starting at 83,
                // they run from 78 down to 3, because the loop stops once the quality drops below
                // 0.
                int step = 5;
                quality -= step;
                // lower the quality step by step until the output fits or the quality runs out
                while (output.size() > opts.getMaxBytes() && quality >= 0) {
                    output.reset();
                    bitmap.compress(opts.getFormat(), quality, output);
                    quality -= step;
                }
                // The source bitmap is recorded, and the options' quality is overwritten with 100,
                // which any later use of the same options sees.
                trackBitmap(bitmap);
                opts.setQuality(100);
                return BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size());
            } else {
                return bitmap;
            }
        } finally {
            IoUtils.closeQuietly(output);
        }
    }


    /**
     * Only mutable bitmaps are recorded, and only as weak references, so the set never keeps a
     * bitmap alive.
     */
    private static void trackBitmap(Bitmap bitmap) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        getInstance().bitmapRefs.add(new WeakReference<>(bitmap));
    }

    /**
     * Fills in missing values on the caller's own object, so the caller sees the changes, and
     * leaves maxBytes and autoRotate as given. A null argument returns the shared DEFAULT_OPTIONS
     * rather than a copy.
     */
    private static ImageOptions withDefaults(ImageOptions opts) {
        if (opts == null) {
            // Quality is reset because the shared options are mutable and compressBitmap or any
            // setQuality caller can change it.
            DEFAULT_OPTIONS.setQuality(DEFAULT_QUALITY);
            return DEFAULT_OPTIONS;
        }
        if (opts.getMaxSize() <= 0) {
            opts.setMaxSize(DEFAULT_MAX_SIZE);
        }
        if (opts.getFormat() == null) {
            opts.setFormat(DEFAULT_FORMAT);
        }
        if (opts.getQuality() <= 0) {
            opts.setQuality(DEFAULT_QUALITY);
        }
        if (opts.getFileNameGenerator() == null) {
            opts.setFileNameGenerator(ImageProcessor.FILE_NAME_GENERATOR);
        }
        if (opts.getOutputDir() == null) {
            opts.setOutputDir(new File(AppConfig.Paths.CACHE_DIR));
        }
        if (opts.getMaxPixels() <= 0) {
            opts.setMaxPixels(DEFAULT_MAX_PIXELS);
        }
        return opts;
    }

}

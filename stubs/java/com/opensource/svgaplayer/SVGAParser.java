// Stand-in for SVGAPlayer-Android's SVGAParser (com.github.yyued:SVGAPlayer-Android 2.x, not served).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SVGA file from the assets on a worker thread and reports on the main thread, as the
 * real parser does: onComplete with the entity when the asset is read, onError when it is missing.
 */
public class SVGAParser {
    private static final String TAG = "SVGAParser";
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try (InputStream in = context.getAssets().open(assetsName)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                } catch (IOException e) {
                    Log.w(TAG, "parse " + assetsName + " failed: " + e);
                }
                final SVGAVideoEntity entity = data == null ? null : new SVGAVideoEntity(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null) {
                            callback.onComplete(entity);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}

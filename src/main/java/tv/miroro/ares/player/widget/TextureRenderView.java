/*
 * A TextureView that a player renders video into, which tracks the lifecycle of its
 * SurfaceTexture. An inner listener receives the TextureView surface events, remembers the current
 * texture and size, and forwards each event to registered RenderCallbacks wrapped in a
 * SurfaceTextureSource. The same listener is the texture host: players hand textures back through
 * releaseSurfaceTexture, and whether they are released depends on releaseOnDestroy and on how far
 * window detachment has gone, which onDetachedFromWindow records around the superclass call.
 * Measurement uses the public video size fields when both are positive.
 */
package tv.miroro.ares.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.ISurfaceTextureHost;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureRenderView extends TextureView implements RenderView {
    /**
     * Snapshot of one surface event handed to callbacks, holding the texture that was current at
     * that event.
     */
    private static final class SurfaceTextureSource implements SurfaceSource {

        private TextureRenderView renderView;
        private SurfaceTexture surfaceTexture;
        private ISurfaceTextureHost host;

        public SurfaceTextureSource(@NonNull TextureRenderView renderView, @Nullable SurfaceTexture surfaceTexture, @NonNull ISurfaceTextureHost host) {
            this.renderView = renderView;
            this.surfaceTexture = surfaceTexture;
            this.host = host;
        }

        @Nullable
        @Override
        public Surface getSurface() {
            // A null texture yields no Surface; otherwise each call wraps a new Surface around the
            // same texture, so each returned Surface is a separate object for its caller to
            // release.
            if (surfaceTexture == null) {
                return null;
            }
            return new Surface(surfaceTexture);
        }
    }

    /**
     * Single listener per view that records the last surface event and replays it to late
     * callbacks; as ISurfaceTextureHost it decides who releases a texture handed back by a player.
     */
    private static final class SurfaceStateListener implements SurfaceTextureListener, ISurfaceTextureHost {
        private SurfaceTexture surfaceTexture;
        private boolean sizeChanged;
        private int width;
        private int height;
        /**
         * Returned from onSurfaceTextureDestroyed: true lets the TextureView release the texture
         * itself, false keeps it alive for this host to release or reuse.
         */
        private boolean releaseOnDestroy = true;

        private WeakReference<TextureRenderView> viewRef;

        /**
         * Detach phase flags, set by onDetachedFromWindow before and after the superclass runs;
         * releaseSurfaceTexture branches on them.
         */
        private boolean willDetach = false;
        private boolean didDetach = false;

        /**
         * Used as a set keyed by callback, so adding the same callback twice keeps one entry; the
         * concurrent map allows adding while an event iterates, and a null callback throws
         * NullPointerException.
         */
        private Map<RenderCallback, Object> callbacks = new ConcurrentHashMap<RenderCallback, Object>();

        public SurfaceStateListener(@NonNull TextureRenderView view) {
            this.viewRef = new WeakReference<TextureRenderView>(view);
        }

        public void setReleaseOnDestroy(boolean releaseOnDestroy) {
            this.releaseOnDestroy = releaseOnDestroy;
        }

        /**
         * Registers the callback, then replays recorded state so a callback added after the
         * surface exists still learns of it: availability with the stored size, then a size change
         * if one has happened.
         */
        public void addCallback(@NonNull RenderCallback callback) {
            callbacks.put(callback, callback);

            SurfaceTextureSource source = null;
            if (surfaceTexture != null) {
                source = new SurfaceTextureSource(viewRef.get(), surfaceTexture, this);
                callback.onSurfaceAvailable(source, width, height);
            }
            if (sizeChanged) {
                if (source == null) {
                    source = new SurfaceTextureSource(viewRef.get(), surfaceTexture, this);
                }
                callback.onSurfaceSizeChanged(source, 0, width, height);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Resets the size record, so until the first size change a late callback gets
            // onSurfaceAvailable with 0 by 0 and no size-change call.
            this.surfaceTexture = surface;
            this.sizeChanged = false;
            this.width = 0;
            this.height = 0;

            SurfaceTextureSource source = new SurfaceTextureSource(viewRef.get(), surface, this);
            for (RenderCallback callback : callbacks.keySet()) {
                callback.onSurfaceAvailable(source, 0, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            this.surfaceTexture = surface;
            this.sizeChanged = true;
            this.width = width;
            this.height = height;

            SurfaceTextureSource source = new SurfaceTextureSource(viewRef.get(), surface, this);
            for (RenderCallback callback : callbacks.keySet()) {
                callback.onSurfaceSizeChanged(source, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clears the size record; the destroyed texture stays as the current one so
            // releaseSurfaceTexture can tell it apart from other textures.
            this.surfaceTexture = surface;
            this.sizeChanged = false;
            this.width = 0;
            this.height = 0;

            SurfaceTextureSource source = new SurfaceTextureSource(viewRef.get(), surface, this);
            for (RenderCallback callback : callbacks.keySet()) {
                callback.onSurfaceDestroyed(source);
            }

            Log.d("TextureRenderView", "onSurfaceTextureDestroyed: destroy: " + releaseOnDestroy);
            // Under the TextureView contract, true means the view releases this texture now, false
            // means ownership stays with this host.
            return releaseOnDestroy;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        /**
         * A texture other than the current one is released here in every phase. For the current
         * texture: after detaching, a texture the view was told to keep is released here; before
         * or during detaching, a kept texture is handed back to the view by setting
         * releaseOnDestroy, so the view releases it when destroyed. Null is only logged.
         */
        @Override
        public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
            if (surfaceTexture == null) {
                Log.d("TextureRenderView", "releaseSurfaceTexture: null");
            } else if (didDetach) {
                if (surfaceTexture != this.surfaceTexture) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: didDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releaseOnDestroy) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: didDetachFromWindow(): release detached SurfaceTexture");
                    surfaceTexture.release();
                } else {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: didDetachFromWindow(): already released by TextureView");
                }
            } else if (willDetach) {
                if (surfaceTexture != this.surfaceTexture) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: willDetachFromWindow(): release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releaseOnDestroy) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: willDetachFromWindow(): re-attach SurfaceTexture to TextureView");
                    setReleaseOnDestroy(true);
                } else {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: willDetachFromWindow(): will released by TextureView");
                }
            } else {
                if (surfaceTexture != this.surfaceTexture) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: alive: release different SurfaceTexture");
                    surfaceTexture.release();
                } else if (!releaseOnDestroy) {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: alive: re-attach SurfaceTexture to TextureView");
                    setReleaseOnDestroy(true);
                } else {
                    Log.d("TextureRenderView", "releaseSurfaceTexture: alive: will released by TextureView");
                }
            }
        }

        public void willDetachFromWindow() {
            Log.d("TextureRenderView", "willDetachFromWindow()");
            willDetach = true;
        }

        public void didDetachFromWindow() {
            Log.d("TextureRenderView", "didDetachFromWindow()");
            didDetach = true;
        }
    }

    private SurfaceStateListener surfaceListener;

    public int videoWidth = -1;
    public int videoHeight = -1;

    public TextureRenderView(Context context) {
        super(context);
        init(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceListener = new SurfaceStateListener(this);
        setSurfaceTextureListener(surfaceListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Marks the phase before the superclass detach runs and marks completion after it, so
        // releaseSurfaceTexture calls made in between or afterwards pick the matching branch.
        surfaceListener.willDetachFromWindow();
        super.onDetachedFromWindow();
        surfaceListener.didDetachFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive video size overrides the parent's measure spec: videoWidth 1280 and
        // videoHeight 720 measure exactly 1280 by 720 pixels, while the initial -1 or any zero
        // falls back to TextureView measurement.
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Adds to the listener's callbacks rather than replacing earlier ones, and at once replays the
     * current surface state to the new callback.
     */
    public void setRenderCallback(RenderCallback callback) {
        surfaceListener.addCallback(callback);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this subclass name instead of TextureView's to accessibility services.
        event.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureRenderView.class.getName());
    }
}

/*
 * Draws a texture from a caller's EGL context onto a window surface, on its own looper thread,
 * about every 41 ms. A caller on a GL thread takes getSharedParams and fills in surface, size and
 * texture, then starts the thread and calls setParams. setup creates a sharing context and a
 * recordable window surface, and drawFrame reposts itself after each frame. Each frame is stamped
 * in nanoseconds since setup and reported to every registered FrameListener. quitSafely drops
 * pending frames and releases the drawer and the EGL objects on this thread before the looper
 * stops.
 */
package com.jalvebex.miroro.eglcore;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.jalvebex.miroro.eglcore.filter.GlDrawer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 渲染线程: 用与Unity共享的EGL上下文, 把Unity的纹理逐帧画到目标surface(编码器的输入)上
 */
public class EglRenderThread extends HandlerThread {
    /**
     * 24 fps, the frame rate of the VideoProfile presets.
     */
    private static final long FRAME_INTERVAL_MS = 1000 / 24;
    /**
     * The EGL_RECORDABLE_ANDROID attribute, asking for a config whose surface can feed a video
     * encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private Handler handler;
    private GlDrawer drawer;
    private RenderParams params;
    /**
     * A concurrent map lets listeners be added from other threads while drawFrame iterates; a
     * second listener under the same tag replaces the first.
     */
    private final Map<String, FrameListener> frameListeners = new ConcurrentHashMap<>();
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    /**
     * System.nanoTime taken at setup; every pts is measured from here.
     */
    private long startNs;
    /**
     * Frames drawn so far; listeners of the first frame see 1.
     */
    private long count;

    public EglRenderThread() {
        super("EglRenderThread");
    }

    /**
     * Params sharing the EGL context current on the calling thread, or null when it has none.
     */
    public static RenderParams getSharedParams() {
        EGLContext current = EGL14.eglGetCurrentContext();
        // Checks for EGL_NO_CONTEXT as well as null, since a thread without a current context
        // reports that constant.
        if (current == null || current.equals(EGL14.EGL_NO_CONTEXT)) {
            return null;
        }
        RenderParams params = new RenderParams();
        params.sharedContext = current;
        return params;
    }

    public static String formatLog(String msg) {
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }

    public void setDrawer(GlDrawer drawer) {
        this.drawer = drawer;
    }

    public void setFrameListener(String tag, FrameListener listener) {
        frameListeners.put(tag, listener);
    }

    /**
     * Call after start(). Sets up EGL on this thread and begins drawing.
     */
    public void setParams(RenderParams params) {
        this.params = params;
        // getLooper gives null before start(), so the Handler can only be made after the thread is
        // running.
        handler = new Handler(getLooper());
        // setup runs on this thread, so the context becomes current here, where every later draw
        // happens.
        handler.post(this::setup);
    }

    private void setup() {
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // Major and minor version go into elements 0 and 1 of the same array.
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            // Only the first matching config is asked for.
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0);
            // Passing the shared context lets this context draw params.textureId, which was
            // created in the caller's context.
            context = EGL14.eglCreateContext(display, configs[0], params.sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], params.surface, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            drawer.onStart(params.width, params.height);
            startNs = System.nanoTime();
            // The first frame is queued right away; each later one is scheduled by drawFrame
            // itself.
            handler.post(this::drawFrame);
        } catch (Exception e) {
            // On failure no frame is queued, so the thread idles until it is quit.
            Log.e("EglCore", formatLog("setup"), e);
        }
    }

    private void drawFrame() {
        // The viewport is read from params on every frame, so a changed width or height there
        // applies from the next frame.
        GLES20.glViewport(0, 0, params.width, params.height);
        drawer.drawFrame(params.textureId);
        // Elapsed time, not frame count times the interval, so drawing time and scheduling delays
        // show up in the timestamps.
        long pts = System.nanoTime() - startNs;
        // Sets the timestamp that the surface's consumer gets for this frame; it has to precede
        // the swap.
        EGLExt.eglPresentationTimeANDROID(display, surface, pts);
        EGL14.eglSwapBuffers(display, surface);
        count++;
        for (FrameListener listener : frameListeners.values()) {
            listener.onFrame(pts, count, System.currentTimeMillis());
        }
        // The delay counts from the end of this frame, so the real rate comes out somewhat below
        // 24 fps.
        handler.postDelayed(this::drawFrame, FRAME_INTERVAL_MS);
    }

    /**
     * Runs on this thread while the context is still current, so the drawer can delete its GL
     * objects before EGL is torn down.
     */
    private void release() {
        if (drawer != null) {
            drawer.onRelease();
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is made non-current before the surface and the context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            // Reset so that a second release call does nothing.
            display = EGL14.EGL_NO_DISPLAY;
        }
    }

    /**
     * Stops drawing and frees the GL objects on this thread before the looper ends.
     */
    @Override
    public boolean quitSafely() {
        if (handler != null) {
            // Queued drawFrame posts are removed first, so release is the last message the looper
            // runs before quitSafely ends it.
            handler.removeCallbacksAndMessages(null);
            handler.post(this::release);
        }
        return super.quitSafely();
    }
}

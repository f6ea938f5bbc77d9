package com.jalvebex.miroro.eglcore;

import android.opengl.EGLContext;
import android.view.Surface;

/**
 * 渲染参数: 共享的EGL上下文, 绘制目标surface及其大小, 要绘制的纹理
 */
public class RenderParams {
    /**
     * The context current on the thread that called EglRenderThread.getSharedParams; the render
     * thread's context shares its textures.
     */
    public EGLContext sharedContext;
    public Surface surface;
    public int width;
    public int height;
    public int textureId;
}

package com.jalvebex.miroro.eglcore.filter;

/**
 * 绘制器基类, 在渲染线程的GL上下文里调用
 */
public abstract class GlDrawer {
    /**
     * A full-screen quad as x,y pairs, counter-clockwise from the bottom left corner.
     */
    protected final float[] vertexCoords = {-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f};
    /**
     * Texture coordinates of the same four corners.
     */
    protected final float[] texCoords = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};

    public abstract void onStart(int width, int height);

    public abstract void drawFrame(int textureId);

    public abstract void onRelease();
}

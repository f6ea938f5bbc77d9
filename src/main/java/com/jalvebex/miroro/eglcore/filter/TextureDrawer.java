/*
 * Draws a 2D texture as a four-vertex quad with a fixed pair of shaders. The drawer must run on a
 * thread whose GL context is current. onStart builds and links the program, looks up the attribute
 * and uniform locations, and builds client-side buffers from the inherited vertexCoords and
 * texCoords. drawFrame then binds the given texture to unit 0, sets both matrices to identity and
 * draws two indexed triangles. onRelease deletes the program, and onStart must come before any
 * drawFrame.
 */
package com.jalvebex.miroro.eglcore.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.eglcore.EglRenderThread;
import com.jalvebex.miroro.eglcore.GlUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 2D纹理绘制器
 */
public class TextureDrawer extends GlDrawer {

    /**
     * Linked program id. It stays 0 when onStart cannot link and becomes -1 after onRelease, so
     * the delete is never repeated.
     */
    private int program;
    private int width, height;

    private int positionHandle;
    private int texCoordHandle;
    private int mvpMatrixHandle;
    private int texMatrixHandle;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Two triangles, (0,1,2) and (0,2,3), share the diagonal 0–2 and turn four vertices into one
     * quad.
     */
    private final short[] indices = new short[]{0, 1, 2, 0, 2, 3};

    /**
     * Position and texture coordinate each pass through a 4x4 matrix; drawFrame always sets both
     * matrices to identity, so the inputs go through unchanged.
     */
    private static final String vertexShaderString =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * sTexture is never set explicitly, so the sampler keeps its default unit 0, which matches the
     * glActiveTexture(GL_TEXTURE0) call in drawFrame.
     */
    private static final String fragmentShaderString =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    @Override
    public void onStart(int width, int height) {
        LogUtils.debug("EglCore", EglRenderThread.formatLog("onStart : " + width + "x" + height));
        this.width = width;
        this.height = height;
        int program = 0;
        // A thrown error is only logged; program then stays 0 and is caught by the check below.
        try {
            program = GlUtils.createProgram(vertexShaderString, fragmentShaderString);
        } catch (Exception e) {
            Log.e("EglCore", "createProgram", e);
        }
        if (program == 0) {
            Log.e("EglCore", "Unable to create program");
            return;
        }
        // A failed location check is logged, but onStart still stores the program and builds the
        // buffers, so drawFrame will run with whatever handles were found.
        try {
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            GlUtils.checkLocation(positionHandle, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
            GlUtils.checkLocation(texCoordHandle, "aTextureCoord");
            mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            GlUtils.checkLocation(mvpMatrixHandle, "uMVPMatrix");
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
            GlUtils.checkLocation(texMatrixHandle,"uTexMatrix");
        } catch (Exception e) {
            Log.e("EglCore", "create2DTexture", e);
        }
        this.program = program;
        // The buffers are built once here and reused on every drawFrame.
        vertexBuffer = GlUtils.createFloatBuffer(vertexCoords);
        texCoordBuffer = GlUtils.createFloatBuffer(texCoords);
        indexBuffer = GlUtils.createShortBuffer(indices);
        LogUtils.debug("EglCore", EglRenderThread.formatLog("Created program " + program));
    }

    @Override
    public void drawFrame(int textureId) {
        GLES20.glUseProgram(program);
        GlUtils.checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Both matrices are identity, so the quad is drawn in the clip space given by
        // vertexCoords, with texture coordinates as given.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GlUtils.checkGlError("glUniformMatrix4fv");
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GlUtils.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(positionHandle);
        GlUtils.checkGlError("glEnableVertexAttribArray");
        // Stride 8 is two floats of 4 bytes each, so the buffer holds tightly packed x,y pairs; GL
        // fills in z=0 and w=1 for the vec4 attribute.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GlUtils.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GlUtils.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GlUtils.checkGlError("glVertexAttribPointer");

        // Draws the 6 unsigned-short indices straight from client memory; no element buffer object
        // is bound.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GlUtils.checkGlError("glDrawArrays");

        // Disabling the arrays and unbinding the texture and program stops later users of the same
        // context from inheriting this state.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public void onRelease() {
        LogUtils.debug("EglCore", EglRenderThread.formatLog("onRelease"));
        // The guard skips the delete when the program was never linked (0) or has already been
        // released (-1).
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}

/*
 * Helpers for GLES 2.0 work. They compile and link a shader program, turn GL errors and missing
 * locations into exceptions, and copy arrays into direct native-order buffers for GL to read.
 * Apart from the buffer helpers, they need a thread with a current GL context.
 */
package com.jalvebex.miroro.eglcore;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL工具方法
 */
public class GlUtils {
    /**
     * A 4x4 identity matrix filled in the static block; callers share this one array, so it must
     * not be written to.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Compiles both shaders and links them; 0 when any step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A zero from either shader means its compile failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // Throws rather than returning 0 when glCreateProgram left a GL error.
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure deletes the program and returns 0, the same result as a compile failure.
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile failure deletes the shader and returns 0 without reading the info log.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The code is shown in hex, e.g. GL_INVALID_OPERATION as 0x502.
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * A location below 0 means the shader has no such attribute or uniform.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, direct and in native order so GL reads the memory as is;
        // position(0) rewinds after put so reading starts at the first value.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        return fb;
    }

    public static ShortBuffer createShortBuffer(short[] values) {
        // Two bytes per short, in the same layout as the float buffer.
        ShortBuffer sb = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        sb.put(values).position(0);
        return sb;
    }
}

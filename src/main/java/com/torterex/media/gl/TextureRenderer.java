/*
 * Builds one GLES program from a fixed vertex shader and a replaceable fragment shader, makes an
 * external OES texture, and draws that texture over a four-corner strip using the SurfaceTexture's
 * transform matrix. prepare() must run first: it fills mProgram, the attribute and uniform handles
 * and mTextureId, all of which drawFrame reads. changeFragmentShader swaps the program and
 * re-reads the handles. Any GL error found along the way is thrown as a GlException.
 */
package com.torterex.media.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the latest image of a SurfaceTexture (an external OES texture) over the whole current GL
 * surface with a GLES 2.0 program. Must be used on the thread whose EGL context is current.
 */
public class TextureRenderer {

    /**
     * uSTMatrix carries the SurfaceTexture transform onto the texture coordinates, and uMVPMatrix
     * is the identity or a vertical flip applied to the positions.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * The extension directive has to come before any other statement, and "require" makes
     * compilation fail on devices without external-texture support.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * A full-surface triangle strip: x, y, z, u, v per corner.
     */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };
    private static final int FLOAT_SIZE = 4;
    /**
     * 20 bytes, so each attribute pointer skips the other attribute's floats in the interleaved
     * array.
     */
    private static final int VERTEX_STRIDE = 5 * FLOAT_SIZE;

    /**
     * A direct buffer in native byte order, because GL reads client-side vertex arrays straight
     * from native memory.
     */
    private final FloatBuffer mVertices;
    private final float[] mMvpMatrix = new float[16];
    /**
     * Stays the identity until the first drawFrame overwrites it.
     */
    private final float[] mStMatrix = new float[16];

    private int mProgram;
    /**
     * Stays -1 until prepare() has generated a texture.
     */
    private int mTextureId = -1;
    private int mMvpMatrixHandle;
    private int mStMatrixHandle;
    private int mPositionHandle;
    private int mTextureCoordHandle;

    public TextureRenderer() {
        mVertices = ByteBuffer.allocateDirect(VERTICES.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so that later reads start at the first corner's x.
        mVertices.put(VERTICES).position(0);
        Matrix.setIdentityM(mStMatrix, 0);
    }

    public int getTextureId() {
        return mTextureId;
    }

    /**
     * Builds the program and the external texture the SurfaceTexture is to be made on.
     */
    public void prepare() throws GlException {
        // If building the program throws, no texture is made and getTextureId keeps returning -1.
        buildProgram(FRAGMENT_SHADER);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        checkGlError("glBindTexture");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures support only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    /**
     * Replaces the fragment shader (it samples the external texture sTexture at vTextureCoord).
     */
    public void changeFragmentShader(String fragmentShader) throws GlException {
        // The old program is deleted first, and buildProgram then looks up every handle again in
        // the new one.
        GLES20.glDeleteProgram(mProgram);
        buildProgram(fragmentShader);
    }

    /**
     * Draws upside down: frames drawn offscreen are read back with glReadPixels, whose rows run
     * bottom-up, so they come out upright.
     */
    public void drawFrame(SurfaceTexture surfaceTexture) throws GlException {
        drawFrame(surfaceTexture, true);
    }

    /**
     * @param invert draw the image upside down
     */
    public void drawFrame(SurfaceTexture surfaceTexture, boolean invert) throws GlException {
        checkGlError("onDrawFrame start");
        // Read again on every draw, because the transform can change with each new image.
        surfaceTexture.getTransformMatrix(mStMatrix);
        Matrix.setIdentityM(mMvpMatrix, 0);
        if (invert) {
            // A y scale of -1 moves corner (-1,-1) to (-1,1), so the image's bottom row is drawn
            // at the top of the surface.
            Matrix.scaleM(mMvpMatrix, 0, 1f, -1f, 1f);
        }

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

        mVertices.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // The pointer starts at float 3, the first corner's u; with the 20-byte stride the next u
        // is float 8.
        mVertices.position(3);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertices);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        checkGlError("glVertexAttribPointer");

        GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mMvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mStMatrixHandle, 1, false, mStMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        // Blocks until GL has finished the draw, so the frame is complete when this method
        // returns.
        GLES20.glFinish();
    }

    public void checkGlError(String operation) throws GlException {
        // Each call returns and clears one error flag, so the exception names the operation that
        // was checked.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }

    private void buildProgram(String fragmentShader) throws GlException {
        final int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        final int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // glCreateProgram returns 0 on failure.
        mProgram = GLES20.glCreateProgram();
        if (mProgram == 0) {
            throw new GlException("glCreateProgram failed");
        }
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, pixelShader);
        GLES20.glLinkProgram(mProgram);
        // The shaders can be flagged for deletion right after linking, because GL frees them only
        // when they are detached or the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgram);
            GLES20.glDeleteProgram(mProgram);
            throw new GlException("could not link program: " + log);
        }
        // These handles are looked up by name, so a replacement fragment shader must keep the
        // names the vertex shader and drawFrame use.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mMvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mStMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        checkGlError("glGetLocation");
    }

    private int loadShader(int type, String source) throws GlException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed; the info log is read before the shader is
        // deleted, since it is lost with the shader.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}

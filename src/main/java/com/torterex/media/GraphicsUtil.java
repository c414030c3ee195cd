package com.torterex.media;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Helpers for reading back what was drawn on the current GL surface.
 */
public class GraphicsUtil {

    /**
     * Reads the width x height RGBA pixels of the current GL surface into buffer (at least
     * width * height * 4 bytes) and copies them into bitmap (ARGB_8888, same size).
     */
    public static void copyPixelsToBitmap(ByteBuffer buffer, int width, int height, Bitmap bitmap) {
        buffer.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}

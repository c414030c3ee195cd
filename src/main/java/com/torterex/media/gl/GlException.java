package com.torterex.media.gl;

import com.torterex.media.GraphicsException;

/**
 * A failed EGL or GLES call.
 */
public class GlException extends GraphicsException {

    public GlException(String message) {
        super(message, null);
    }
}

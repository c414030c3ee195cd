package com.torterex.media;

/**
 * A failure of the graphics (EGL/GLES) work that draws decoded frames offscreen.
 */
public class GraphicsException extends Exception {

    public GraphicsException(String message, Exception cause) {
        super(message, cause);
    }
}

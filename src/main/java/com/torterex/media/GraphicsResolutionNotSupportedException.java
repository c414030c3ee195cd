package com.torterex.media;

/**
 * The offscreen graphics surface cannot be made at the requested output resolution.
 */
public class GraphicsResolutionNotSupportedException extends GraphicsException {

    public GraphicsResolutionNotSupportedException(String message, Exception cause) {
        super(message, cause);
    }
}

package com.torterex.media.frameextractor;

/**
 * A frame size in pixels; two sizes are equal when both dimensions are.
 */
public class FrameSize {

    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FrameSize)) {
            return false;
        }
        FrameSize other = (FrameSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}

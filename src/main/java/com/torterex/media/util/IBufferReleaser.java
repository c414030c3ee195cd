package com.torterex.media.util;

/**
 * Takes back a buffer once every holder of it has let it go.
 */
public interface IBufferReleaser<T> {

    void release(T buffer);
}

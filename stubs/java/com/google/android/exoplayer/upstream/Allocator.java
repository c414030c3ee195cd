// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the sample memory allocator.
package com.google.android.exoplayer.upstream;

/**
 * Hands out the memory a sample source buffers samples in. The stand-in sources read each sample
 * straight into the renderer's buffer, so no allocation is asked of it.
 */
public interface Allocator {
}

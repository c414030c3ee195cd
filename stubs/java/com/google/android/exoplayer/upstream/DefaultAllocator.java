// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the default allocator.
package com.google.android.exoplayer.upstream;

/**
 * An allocator of fixed-size blocks; see Allocator for why the stand-in needs no blocks.
 */
public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}

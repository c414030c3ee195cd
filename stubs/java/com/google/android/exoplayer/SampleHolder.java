// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a sample holder.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

/**
 * Receives a sample when a sample source's readData returns SAMPLE_READ: its bytes, their count,
 * its flags (1 = key frame) and its presentation time.
 */
public final class SampleHolder {

    public ByteBuffer data;
    public int size;
    public int flags;
    public long timeUs;
}

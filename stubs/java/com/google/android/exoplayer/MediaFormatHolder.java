// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a format holder.
package com.google.android.exoplayer;

/**
 * Receives a format when a sample source's readData returns FORMAT_READ.
 */
public final class MediaFormatHolder {

    public MediaFormat format;
}

package com.torterex.media.frameextractor;

/**
 * What is known of a prepared video: the time of each frame, in frame-index order, and the
 * source's frame size.
 */
public class VideoMetadata {

    public final long[] frameTimestampsUs;
    public final FrameSize frameSize;

    public VideoMetadata(long[] frameTimestampsUs, FrameSize frameSize) {
        this.frameTimestampsUs = frameTimestampsUs;
        this.frameSize = frameSize;
    }
}

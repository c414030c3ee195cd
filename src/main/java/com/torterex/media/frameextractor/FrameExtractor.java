package com.torterex.media.frameextractor;

import android.net.Uri;

/**
 * Extracts single frames of a video, by frame index, to image files: prepare a video, extract
 * frames, release it.
 */
public interface FrameExtractor {

    /**
     * Blocks until the video's frame times and size are known.
     */
    VideoMetadata prepare(Uri source) throws InterruptedException;

    /**
     * Returns the Uri of the image of that frame at that size, or null if it could not be made.
     */
    Uri extractFrameAtIndex(int frameIndex, FrameSize frameSize);

    void release();

    boolean isPrepared();

    /**
     * Null when no video is prepared.
     */
    VideoMetadata getVideoMetadata();
}

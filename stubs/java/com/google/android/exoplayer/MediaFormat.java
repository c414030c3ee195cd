// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a track format.
package com.google.android.exoplayer;

import java.util.List;

/**
 * The format of a track's samples: its MIME type and, for video, its picture size.
 */
public final class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final int width;
    public final int height;

    private MediaFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    /**
     * The track id, bitrate, maximum input size, duration and initialization data are not kept:
     * nothing in the stand-in uses them.
     */
    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate,
            int maxInputSize, long durationUs, int width, int height, List<byte[]> initializationData) {
        return new MediaFormat(mimeType, width, height);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + ", " + width + ", " + height + ")";
    }
}

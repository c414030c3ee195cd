package com.torterex.media;

import android.net.Uri;

/**
 * Receives the images an image extractor writes for a request, and its errors.
 */
public interface IImageListener {

    /**
     * flags: 0 for an image, 1 when the start of the video is reached, 2 when its end is reached
     * (then uri and format are null).
     */
    void onImage(long requestId, Uri uri, ImageOutputFormat format, int width, int height, long timeUs,
            int frameIndex, int flags);

    void onError(long requestId, long timeUs, int errorId, Exception exception);
}

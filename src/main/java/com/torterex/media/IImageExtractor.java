package com.torterex.media;

import android.net.Uri;

import java.io.File;

/**
 * Extracts frames of a video to image files. Requests return a request id at once; the images
 * (or errors) come to the registered IImageListeners under that id.
 */
public interface IImageExtractor {

    class C {
        /**
         * prepare values that keep the source's picture size and length.
         */
        public static final int OUTPUT_WIDTH_SAME_AS_SOURCE = -1;
        public static final int OUTPUT_HEIGHT_SAME_AS_SOURCE = -1;
        public static final long CLIP_LENGTH_SAME_AS_SOURCE = -1L;

        /**
         * Time between frames at 60 fps: 1,000,000 / 60, rounded.
         */
        public static final long FRAME_PERIOD_60_FPS_US = 16667L;
    }

    void registerObserver(IImageListener observer);

    void unregisterObserver(IImageListener observer);

    void prepare(Uri uri);

    void prepare(Uri uri, int width, int height, long lengthUs);

    void reset(IResetListener resetListener);

    File getCacheRootDir();

    void cancelAll();

    void cancel(int jobId);

    void setOutputFormat(ImageOutputFormat format);

    void setOutputQuality(int quality);

    long getFramesAt(long startUs, int count);

    long getFramesAt(long startUs, int count, long stepUs);

    long getFramesAfter(long startUs, int count);

    long getFramesAfter(long startUs, int count, long stepUs);

    long getFramesBefore(long startUs, int count);

    long getFramesBefore(long startUs, int count, long stepUs);
}

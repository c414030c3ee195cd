// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a sample source.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media samples, read by track renderers through the reader it registers for each.
 */
public interface SampleSource {

    int END_OF_STREAM = -1;
    int NOTHING_READ = -2;
    int SAMPLE_READ = -3;
    int FORMAT_READ = -4;

    /**
     * What readDiscontinuity returns when there is no discontinuity to report.
     */
    long NO_DISCONTINUITY = Long.MIN_VALUE;

    SampleSourceReader register();

    interface SampleSourceReader {

        void maybeThrowError() throws IOException;

        boolean prepare(long positionUs);

        int getTrackCount();

        MediaFormat getFormat(int track);

        void enable(int track, long positionUs);

        /**
         * Returns whether a sample can be read now.
         */
        boolean continueBuffering(int track, long positionUs);

        /**
         * Returns the position the track jumped to, or NO_DISCONTINUITY.
         */
        long readDiscontinuity(int track);

        int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder);

        void seekToUs(long positionUs);

        long getBufferedPositionUs();

        void disable(int track);

        void release();
    }
}

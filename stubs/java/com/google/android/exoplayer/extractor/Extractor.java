// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a container extractor.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleHolder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads one container format for ExtractorSampleSource. The stand-in's extractors work on a whole
 * local file: they read its index once, then each sample of its video track by number.
 */
public interface Extractor {

    /**
     * Reads the index of input; returns false when input is not in this format or has no video
     * track.
     */
    boolean init(RandomAccessFile input) throws IOException;

    MediaFormat getFormat();

    /**
     * Copies sample number index into holder; returns false past the last sample.
     */
    boolean readSample(int index, RandomAccessFile input, SampleHolder holder) throws IOException;

    /**
     * The number of the last key frame at or before timeUs (0 if there is none).
     */
    int getSeekIndex(long timeUs);
}

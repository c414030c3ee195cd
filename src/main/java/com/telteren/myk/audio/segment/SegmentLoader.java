package com.telteren.myk.audio.segment;

/**
 * Loads the samples of an audio file for drawing its waveform.
 */
public interface SegmentLoader {

    PcmSegment load(String path);
}

package com.telteren.myk.audio.segment;

/**
 * Decoded 16-bit PCM samples (interleaved when there is more than one channel) with their format.
 */
public class PcmSegment {

    private final short[] samples;
    private final int sampleRate;
    private final int channelCount;

    public PcmSegment(short[] samples, int sampleRate, int channelCount) {
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public short[] getSamples() {
        return samples;
    }

    /**
     * Length of the audio, e.g. 88200 mono samples at 44100 Hz give 2000 ms.
     */
    public int getDurationMillis() {
        return (int) (samples.length / channelCount * 1000L / sampleRate);
    }
}

/*
 * Reduces 16-bit PCM to per-column peak ranges for drawing a waveform.
 */
package com.telteren.myk.audio.waveform;

import java.util.Arrays;

final class WaveformBuilder {

    /**
     * Returns a collection of amplitude [max, min] pairs,
     * as well as the largest absolute amplitude value
     */
    static WaveformData build(short[] pcm, int sampleCount, int scaleFactor) {
        // Integer division drops the tail: 10 samples in 3 columns gives chunks of 3, and the last
        // sample is never read. sampleCount must be nonzero.
        int sampleLength = pcm.length / sampleCount;
        short[][] ranges = new short[sampleCount][];
        short overallMaxAmp = Short.MIN_VALUE;

        for (int i = 0; i < sampleCount; i++) {
            short[] subSamples = Arrays.copyOfRange(pcm, i * sampleLength, Math.min((i + 1) * sampleLength, pcm.length));
            // Starting at the opposite extremes lets the first scaled sample replace both.
            short rangeMin = (short) (Short.MAX_VALUE / scaleFactor);
            short rangeMax = (short) (Short.MIN_VALUE / scaleFactor);

            for (short sp : subSamples) {
                rangeMin = (short) Math.min(rangeMin, sp / scaleFactor);
                rangeMax = (short) Math.max(rangeMax, sp / scaleFactor);
            }

            ranges[i] = new short[]{rangeMax, rangeMin};

            // The clamp matters for -32768 with scaleFactor 1, whose absolute value 32768 does not
            // fit in a short.
            short maxAmp = (short) Math.min(Short.MAX_VALUE, Math.max(Math.abs(rangeMax), Math.abs(rangeMin)));
            overallMaxAmp = (short) Math.max(maxAmp, overallMaxAmp);
        }

        return new WaveformData(ranges, overallMaxAmp);
    }
}

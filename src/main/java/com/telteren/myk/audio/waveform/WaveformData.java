/*
 * Holds per-column [max, min] amplitude pairs and the largest absolute amplitude found.
 */
package com.telteren.myk.audio.waveform;

class WaveformData {
    final short[][] ranges;
    final int maxAmplitude;

    WaveformData(short[][] ranges, int maxAmplitude) {
        this.ranges = ranges;
        this.maxAmplitude = maxAmplitude;
    }
}

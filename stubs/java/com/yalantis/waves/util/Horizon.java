// Stand-in for Horizon (com.yalantis:horizon), which is not served; its OpenGL drawing cannot run
// on this host.
package com.yalantis.waves.util;

import android.opengl.GLSurfaceView;

/**
 * An audio level meter for PCM buffers. It keeps the level of the latest buffer, as a share of the
 * maximum volume in decibels, and draws nothing on the surface.
 */
public class Horizon {

    private final int bytesPerSample;
    private int maxVolumeDb;
    private volatile float level;

    /**
     * Only 8-bit (unsigned) and 16-bit (little-endian signed) samples are read; the surface,
     * colour, sample rate and channel count only serve drawing.
     */
    public Horizon(GLSurfaceView glSurfaceView, int backgroundColor, int sampleRate, int channels,
            int bitsPerSample) {
        this.bytesPerSample = bitsPerSample / 8;
    }

    public void setMaxVolumeDb(int maxVolumeDb) {
        this.maxVolumeDb = maxVolumeDb;
    }

    /**
     * The level is the buffer's RMS in decibels over the quietest non-zero sample, clamped to
     * 0..maxVolumeDb, divided by maxVolumeDb.
     */
    public void updateView(byte[] buffer) {
        int count = buffer.length / bytesPerSample;
        if (count == 0 || maxVolumeDb <= 0) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            int sample;
            if (bytesPerSample == 1) {
                sample = (buffer[i] & 0xff) - 128;
            } else {
                int offset = i * bytesPerSample;
                sample = (short) ((buffer[offset] & 0xff) | (buffer[offset + 1] << 8));
            }
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / count);
        double db = rms > 0 ? 20 * Math.log10(rms) : 0;
        level = (float) (Math.min(Math.max(db, 0), maxVolumeDb) / maxVolumeDb);
    }
}

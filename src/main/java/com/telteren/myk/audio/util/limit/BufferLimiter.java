/*
 * Decides whether audio of a given rate and length fits within a megabyte cap and within the
 * device's bitmap width and GL buffer width limits.
 */
package com.telteren.myk.audio.util.limit;

public class BufferLimiter extends DeviceLimits {
    private int bytesPerSample = 2;
    private int maxLatencyMs = 2000;
    private long maxBytes = 16;

    public BufferLimiter(int bytesPerSample, int maxLatencyMs, long maxMegaBytes) {
        this.bytesPerSample = bytesPerSample;
        this.maxLatencyMs = maxLatencyMs;
        // maxBytes holds the cap in megabytes, matching what toMegabytes returns.
        this.maxBytes = maxMegaBytes;
    }

    public BufferLimiter(int bytesPerSample) {
        this(bytesPerSample, 2000, 16);
    }

    @Override
    public boolean isWithinLimit(int sampleRate, int timeSeconds) {
        int maxTextureSize = getMaxGlTextureSize();
        int maxBitmapWidth = getMaxBitmapWidth();

        // Example: 60 s at 44100 Hz with 2 bytes per sample is 5292000 bytes, which floors to 5 MB
        // and passes the default cap of 16.
        long bufferMegaBytes = toMegabytes(timeSeconds * sampleRate * bytesPerSample);
        boolean withinTotalSizeLimit = bufferMegaBytes <= maxBytes;
        boolean withinBitmapLimit = (maxBitmapWidth - sampleRate) > maxLatencyMs;
        boolean withinGlTextureWidthLimit = sampleRate <= maxTextureSize;

        return withinTotalSizeLimit && withinBitmapLimit && withinGlTextureWidthLimit;
    }
}

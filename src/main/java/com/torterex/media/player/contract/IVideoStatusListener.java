/*
 * Callbacks on the video decoder and renderer: a frame drawn to a surface, dropped frames, a
 * finished decoder setup and a failed one.
 */
package com.torterex.media.player.contract;

import android.view.Surface;

/**
 * Told how the video decoder and renderer are doing.
 */
public interface IVideoStatusListener {

    /**
     * Ignores all four callbacks, so a holder with no real listener can call through without null
     * checks.
     */
    IVideoStatusListener EMPTY = new IVideoStatusListener() {
        @Override
        public void onDrawnToSurface(Surface surface) {
        }

        @Override
        public void onDroppedFrames(int count, long elapsed) {
        }

        @Override
        public void onDecoderInitialized(String decoderName, long initializedTimestampMs,
                long initializationDurationMs) {
        }

        @Override
        public void onDecoderInitializationError(Throwable cause, String message, String decoderName,
                String diagnosticInfo) {
        }
    };

    void onDrawnToSurface(Surface surface);

    void onDroppedFrames(int count, long elapsed);

    void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onDecoderInitializationError(Throwable cause, String message, String decoderName, String diagnosticInfo);
}

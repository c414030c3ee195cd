package com.torterex.media.player.contract;

import com.torterex.media.util.Segment;

import java.io.IOException;

/**
 * Fetches the stream into pooled segments, one fill call per segment, between start and stop.
 */
public interface IDownloader {

    IDownloader EMPTY = new IDownloader() {
        @Override
        public void fill(Segment segment) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    /**
     * Writes stream bytes into the segment from its current position; returns once it holds data
     * (or is full) or the thread is interrupted.
     */
    void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException;

    void start();

    void stop();
}

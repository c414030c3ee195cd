package com.torterex.media.loader;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;

/**
 * Base of the stream downloaders: tells its listener once per start that data has arrived and
 * playback can begin.
 */
public abstract class BaseDownloader implements IDownloader {

    /**
     * Port of the camera's HTTP server that serves the HLS live stream (/live/amba.m3u8).
     */
    protected static final int HLS_PORT = 8080;

    private final OnPlaybackReadyListener mPlaybackReadyListener;
    private boolean mPlaybackReadyNotified;

    public BaseDownloader() {
        this(OnPlaybackReadyListener.EMPTY);
    }

    public BaseDownloader(OnPlaybackReadyListener playbackReadyListener) {
        mPlaybackReadyListener = playbackReadyListener;
    }

    @Override
    public void start() {
        mPlaybackReadyNotified = false;
    }

    @Override
    public void stop() {
    }

    /**
     * Called by subclasses each time data arrives; only the first call after start() reaches the
     * listener.
     */
    protected void notifyPlaybackReady() {
        if (!mPlaybackReadyNotified) {
            mPlaybackReadyNotified = true;
            mPlaybackReadyListener.onPlaybackReady();
        }
    }
}

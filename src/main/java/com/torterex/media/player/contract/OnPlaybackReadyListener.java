package com.torterex.media.player.contract;

/**
 * Told when a downloader has received the first stream data after it started.
 */
public interface OnPlaybackReadyListener {

    OnPlaybackReadyListener EMPTY = new OnPlaybackReadyListener() {
        @Override
        public void onPlaybackReady() {
        }
    };

    void onPlaybackReady();
}

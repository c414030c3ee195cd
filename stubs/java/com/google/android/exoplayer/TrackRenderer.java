// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a track renderer.
package com.google.android.exoplayer;

/**
 * Renders one track for the player. The player drives it on its playback thread: prepare until it
 * returns true, enable a track, then doSomeWork again and again (started while playing), seekTo,
 * disable and release.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /**
     * Set by the player while it plays; a renderer that is not started shows at most one frame.
     */
    volatile boolean started;

    abstract boolean prepare(long positionUs) throws ExoPlaybackException;

    abstract void enable(int track, long positionUs) throws ExoPlaybackException;

    abstract void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    abstract void seekTo(long positionUs) throws ExoPlaybackException;

    abstract boolean isReady();

    abstract boolean isEnded();

    abstract void disable();

    abstract void release();

    /**
     * Called once the player has released the renderer.
     */
    protected void onReleased() {
    }

    /**
     * A renderer that returns a clock makes the player play at that clock's position.
     */
    protected MediaClock getMediaClock() {
        return null;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}

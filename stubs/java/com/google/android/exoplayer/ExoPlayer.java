// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the player.
package com.google.android.exoplayer;

/**
 * Plays media through the track renderers it is prepared with: it prepares and enables them, runs
 * them on its own playback thread and reports its state to its listeners on the thread that made
 * it. The stand-in plays with the renderers it is given and adds no decoding of its own.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Track index that selects a renderer's first track, and the one that disables the renderer.
     */
    int TRACK_DEFAULT = 0;
    int TRACK_DISABLED = -1;

    /**
     * A duration that is not known.
     */
    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        /**
         * The buffering durations are not used: the stand-in plays as soon as its renderers are
         * ready.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * Something that takes messages on the playback thread.
     */
    interface ExoPlayerComponent {

        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    /**
     * Null entries are left out.
     */
    void prepare(TrackRenderer... renderers);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    /**
     * Returns once the target has handled the message.
     */
    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    int getPlaybackState();

    long getCurrentPosition();

    /**
     * Always -1: the stand-in does not know the media's duration.
     */
    long getDuration();
}

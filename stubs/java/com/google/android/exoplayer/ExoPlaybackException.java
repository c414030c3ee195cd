// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a playback error.
package com.google.android.exoplayer;

/**
 * Thrown when playback fails; reaches the player's listeners through onPlayerError.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

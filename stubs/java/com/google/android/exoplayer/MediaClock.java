// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: a renderer's clock.
package com.google.android.exoplayer;

/**
 * A clock a renderer may give the player, which then plays at its position.
 */
public interface MediaClock {

    long getPositionUs();
}

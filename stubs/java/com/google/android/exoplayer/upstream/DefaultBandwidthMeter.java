// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the bandwidth meter.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/**
 * Estimates the bandwidth of the data sources it is given to. The stand-in sources read local files
 * only, so there is no transfer to measure and the listener is never called.
 */
public final class DefaultBandwidthMeter {

    /**
     * Told the bandwidth estimates; the stand-in makes none.
     */
    public interface EventListener {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}

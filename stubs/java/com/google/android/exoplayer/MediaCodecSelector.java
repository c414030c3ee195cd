// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the decoder choice.
package com.google.android.exoplayer;

/**
 * Chooses the decoder a MediaCodec renderer uses. The stand-in decodes nothing, so there is only
 * the default choice.
 */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}

package com.torterex.media.player.contract;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.player.ExoPlayerController;

/**
 * Builds the video renderer for a player's sample source. The player is the renderer's event
 * listener and gives the handler its events go to.
 */
public interface IVideoRendererFactory {

    /**
     * Builds no renderer, so a player given it never prepares.
     */
    IVideoRendererFactory EMPTY = new IVideoRendererFactory() {
        @Override
        public TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController player) {
            return null;
        }
    };

    TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController player) throws CreateException;

    /**
     * The renderer could not be built.
     */
    class CreateException extends Exception {
    }
}

package com.torterex.media.player.contract;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.player.ExoPlayerController;

/**
 * Builds the audio renderer for a player's sample source.
 */
public interface IAudioRendererFactory {

    TrackRenderer createAudioRenderer(SampleSource sampleSource, ExoPlayerController player);
}

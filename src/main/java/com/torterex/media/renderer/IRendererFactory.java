/*
 * Builds the track renderers for a list of sample sources. EMPTY is a no-op factory that returns a
 * new, empty, modifiable list on each call.
 */
package com.torterex.media.renderer;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import java.util.ArrayList;
import java.util.List;

public interface IRendererFactory {
    public static final IRendererFactory EMPTY = new IRendererFactory() {
        @Override
        public List<MediaCodecTrackRenderer> getTrackRenderers(List<SampleSource> sampleSources) {
            return new ArrayList<MediaCodecTrackRenderer>();
        }
    };

    public List<MediaCodecTrackRenderer> getTrackRenderers(List<SampleSource> sampleSources);
}

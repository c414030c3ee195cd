/*
 * Video renderer that also acts as a MediaClock. Each output buffer it processes records the
 * position the player passed in, and getPositionUs reports the last recorded value.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;

/**
 * Marks this in the video/audio pipeline to act as a video clock
 *
 */
public class ClockingVideoRenderer extends GpStreamingVideoRenderer implements MediaClock
{
    @SuppressWarnings("unused")
    private static final String TAG = ClockingVideoRenderer.class.getSimpleName();

    private long mPositionUs;

    public ClockingVideoRenderer(Context context, SampleSource source,
            MediaCodecVideoTrackRenderer.EventListener eventListener, Handler eventHandler)
    {
        super(context, source, eventListener, eventHandler);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs,
            MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex,
            boolean shouldSkip)
    {
        // Recorded before delegating, so the clock advances even when the superclass does not
        // release this buffer yet.
        mPositionUs = positionUs;
        return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferInfo,
                bufferIndex, shouldSkip);
    }

    @Override
    public long getPositionUs()
    {
        // Stays 0 until the first output buffer is processed.
        return mPositionUs;
    }

}

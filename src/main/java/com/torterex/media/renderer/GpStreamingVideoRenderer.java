/*
 * MediaCodec video renderer with fixed settings: the default codec selector, scale-to-fit, a 2000
 * ms allowed joining time and a dropped-frame report every 10 frames. It can optionally expose an
 * external MediaClock, and before JellyBean MR2 it refuses codec reconfiguration.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.torterex.common.Log;
import com.torterex.common.VersionUtil;

public class GpStreamingVideoRenderer extends MediaCodecVideoTrackRenderer
{
    private final MediaClock mMediaClock;

    public GpStreamingVideoRenderer(Context context, SampleSource source,
            MediaCodecVideoTrackRenderer.EventListener listener, Handler eventHandler)
    {
        // Passes no clock, so getMediaClock returns null and the player must take its clock from
        // elsewhere.
        this(context, source, null, listener, eventHandler);
    }

    public GpStreamingVideoRenderer(Context context, SampleSource source, MediaClock mediaClock,
            MediaCodecVideoTrackRenderer.EventListener listener, Handler eventHandler)
    {
        super(context, source, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000, eventHandler, listener, 10);
        mMediaClock = mediaClock;
        Log.d("gpvrend", "mclock," + ((mMediaClock != null) ? "mclock for sec" : "null for pri"));
    }

    @Override
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive,
            MediaFormat oldFormat, MediaFormat newFormat)
    {
        // Returning false before JellyBean MR2 makes a format change re-create the codec instead
        // of reusing the current one.
        if (VersionUtil.hasJellyBeanMR2())
        {
            return super.canReconfigureCodec(codec, codecIsAdaptive, oldFormat, newFormat);
        }
        else
        {
            return false;
        }
    }

    @Override
    public MediaClock getMediaClock()
    {
        // Null when built by the four-argument constructor.
        return mMediaClock;
    }

}

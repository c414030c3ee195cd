/*
 * Extends the MediaCodec video renderer so a caller can pick one frame by its time. setFrameTimeUs
 * stores the target, and the output step compares each decoded buffer's presentation time against
 * it. The first input format change is passed on once to the prepared listener.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;

/**
 * A video renderer for single-frame extraction: it shows only the frame whose time was set with
 * setFrameTimeUs, drops the frames before it and holds back those after it. It tells its listener
 * the track's format once it is known.
 */
public class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer {

    public interface TrackRendererPreparedListener {

        void onTrackRendererPrepared(MediaFormat mediaFormat);
    }

    private final TrackRendererPreparedListener mPreparedListener;
    /**
     * Set on the first format change, so later format changes reach only the superclass and the
     * listener hears just once.
     */
    private boolean mPrepared;
    /**
     * Volatile, so a time set from another thread is read fresh for every output buffer; until it
     * is set it is 0, so a frame at time 0 renders and every later one is held.
     */
    private volatile long mFrameTimeUs;

    public VideoFrameTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
            MediaCodecVideoTrackRenderer.EventListener eventListener, int maxDroppedFrameCountToNotify,
            TrackRendererPreparedListener preparedListener) {
        super(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, eventHandler,
                eventListener, maxDroppedFrameCountToNotify);
        mPreparedListener = preparedListener;
    }

    public void setFrameTimeUs(long frameTimeUs) {
        mFrameTimeUs = frameTimeUs;
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
        super.onInputFormatChanged(formatHolder);
        if (!mPrepared) {
            mPrepared = true;
            mPreparedListener.onTrackRendererPrepared(formatHolder.format);
        }
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        final long timeUs = bufferInfo.presentationTimeUs;
        // Example with target 2000000: a buffer at 1966666 is dropped and true marks it consumed,
        // one at 2033333 returns false and is kept, one at exactly 2000000 is rendered.
        if (timeUs < mFrameTimeUs) {
            dropOutputBuffer(codec, bufferIndex);
            return true;
        }
        if (timeUs > mFrameTimeUs) {
            return false;
        }
        // Only an exact match renders, so a target that falls between two sample times renders no
        // frame; shouldSkip is not consulted.
        renderOutputBuffer(codec, bufferIndex);
        return true;
    }
}

// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the video renderer.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Shows video samples on the surface it is sent (MSG_SET_SURFACE), on time with the player's
 * position. Nothing is decoded, so nothing is drawn: rendering a buffer only reports it (the first
 * one on a surface through onDrawnToSurface), and late buffers are dropped and counted.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public static final int MSG_SET_SURFACE = 1;

    /**
     * A buffer up to 30 ms from the playback position is shown; one later than that is dropped.
     */
    private static final long ON_TIME_WINDOW_US = 30000;

    private final EventListener mEventListener;
    private final int mMaxDroppedFrameCountToNotify;

    private Surface mSurface;
    private boolean mRenderedFirstFrame;
    private boolean mReportedDrawnToSurface;
    private int mDroppedFrameCount;
    private long mDroppedFrameAccumulationStartTimeMs;
    private int mReportedWidth = -1;
    private int mReportedHeight = -1;

    /**
     * The context, codec selector, scaling mode and joining time are for the decoder the stand-in
     * does not have.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source, eventHandler);
        mEventListener = eventListener;
        mMaxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            mSurface = (Surface) message;
            mRenderedFirstFrame = false;
            mReportedDrawnToSurface = false;
        } else {
            super.handleMessage(messageType, message);
        }
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
        super.onInputFormatChanged(formatHolder);
        final int width = formatHolder.format.width;
        final int height = formatHolder.format.height;
        if (width != mReportedWidth || height != mReportedHeight) {
            mReportedWidth = width;
            mReportedHeight = height;
            if (eventHandler != null && mEventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onVideoSizeChanged(width, height, 0, 1f);
                    }
                });
            }
        }
    }

    @Override
    void onDiscontinuity(long positionUs) {
        super.onDiscontinuity(positionUs);
        mRenderedFirstFrame = false;
    }

    /**
     * The reconfiguration test of a real codec: same MIME type, and same size unless the codec is
     * adaptive.
     */
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive, MediaFormat oldFormat,
            MediaFormat newFormat) {
        return newFormat.mimeType != null && newFormat.mimeType.equals(oldFormat.mimeType)
                && (codecIsAdaptive || (oldFormat.width == newFormat.width && oldFormat.height == newFormat.height));
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        if (shouldSkip) {
            return true;
        }
        if (!mRenderedFirstFrame) {
            renderOutputBuffer(codec, bufferIndex);
            return true;
        }
        if (!started) {
            return false;
        }
        final long earlyUs = bufferInfo.presentationTimeUs - positionUs;
        if (earlyUs < -ON_TIME_WINDOW_US) {
            dropOutputBuffer(codec, bufferIndex);
            return true;
        }
        if (earlyUs < ON_TIME_WINDOW_US) {
            renderOutputBuffer(codec, bufferIndex);
            return true;
        }
        return false;
    }

    protected void renderOutputBuffer(MediaCodec codec, int bufferIndex) {
        mRenderedFirstFrame = true;
        if (mSurface != null && !mReportedDrawnToSurface) {
            mReportedDrawnToSurface = true;
            final Surface surface = mSurface;
            if (eventHandler != null && mEventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onDrawnToSurface(surface);
                    }
                });
            }
        }
    }

    /**
     * The release time only matters to a real codec.
     */
    protected void renderOutputBufferV21(MediaCodec codec, int bufferIndex, long releaseTimeNs) {
        renderOutputBuffer(codec, bufferIndex);
    }

    protected void dropOutputBuffer(MediaCodec codec, int bufferIndex) {
        if (mDroppedFrameCount == 0) {
            mDroppedFrameAccumulationStartTimeMs = System.nanoTime() / 1000000;
        }
        mDroppedFrameCount++;
        if (mDroppedFrameCount >= mMaxDroppedFrameCountToNotify) {
            final int count = mDroppedFrameCount;
            final long elapsedMs = System.nanoTime() / 1000000 - mDroppedFrameAccumulationStartTimeMs;
            mDroppedFrameCount = 0;
            if (eventHandler != null && mEventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onDroppedFrames(count, elapsedMs);
                    }
                });
            }
        }
    }
}

package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.nio.ByteBuffer;

/**
 * Renders decoded frames one at a time through an IFrameRenderer. The next output buffer is held
 * back until that renderer reports the previous frame done.
 */
public class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer implements IFrameRenderer.FrameListener {
    @SuppressWarnings("unused")
    private static final String TAG = VideoFrameTrackRenderer.class.getSimpleName();

    private final IFrameRenderer mFrameRenderer;
    /**
     * Read while processing output buffers and cleared in onFrameDone. Volatile lets that callback
     * run on another thread.
     */
    private volatile boolean mWaitForFrameDone;

    public VideoFrameTrackRenderer(Context context, SampleSource source,
            MediaCodecVideoTrackRenderer.EventListener listener, IFrameRenderer frameRenderer,
            Handler eventHandler) {
        super(context, source, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000, eventHandler, listener, 10);

        mFrameRenderer = frameRenderer;
        mFrameRenderer.setFrameListener(this);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs,
            MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex,
            boolean shouldSkip) {
        // Skipped buffers are dropped even while a frame is pending, so late frames never wait.
        if (shouldSkip) {
            dropOutputBuffer(codec, bufferIndex);
            return true;
        }

        // Returning false keeps the buffer, and the base class offers it again on a later call.
        if (mWaitForFrameDone) {
            return false;
        }

        try {
            // prepareFrame may block. On interrupt the flag is restored and the buffer kept for a
            // retry.
            mFrameRenderer.prepareFrame(bufferInfo.presentationTimeUs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }

        // Set before the buffer is released, so output stays paused until onFrameDone clears it,
        // even when the frame is done on another thread before the release returns.
        mWaitForFrameDone = true;
        if (Util.SDK_INT >= 21) {
            // On API 21 and above, the buffer is released with the current time as its render
            // timestamp.
            renderOutputBufferV21(codec, bufferIndex, System.nanoTime());
        } else {
            renderOutputBuffer(codec, bufferIndex);
        }

        return true;
    }

    @Override
    public void onFrameDone(long deltaTimeUs) {
        mWaitForFrameDone = false;
    }

    /**
     * What an image extraction job wants rendered next, sent to the renderer as message 100:
     * frameCount more frames relative to timeUs, in mode 0 (at), 1 (after) or 2 (before).
     */
    public static class ExtractionState {
        public final int frameCount;
        public final long timeUs;
        public final int mode;

        public ExtractionState(int frameCount, long timeUs, int mode) {
            this.frameCount = frameCount;
            this.timeUs = timeUs;
            this.mode = mode;
        }
    }

}

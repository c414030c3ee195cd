// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the MediaCodec renderer base.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads its track's samples from the sample source and hands each one to processOutputBuffer as
 * the output buffer it would have become. The stand-in has no decoder: the codec passed on is null,
 * the buffer index is 0 and the buffer holds the sample as read.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {

        public final String decoderName;

        public final String diagnosticInfo;

        public DecoderInitializationException(MediaFormat mediaFormat, Throwable cause, String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + mediaFormat, cause);
            this.decoderName = decoderName;
            this.diagnosticInfo = null;
        }
    }

    /**
     * Samples are copied into one buffer of this size (large enough for a 1080p key frame).
     */
    private static final int SAMPLE_BUFFER_SIZE = 1024 * 1024;

    protected final Handler eventHandler;

    private final SampleSource.SampleSourceReader mSource;
    private final MediaFormatHolder mFormatHolder = new MediaFormatHolder();
    private final SampleHolder mSampleHolder = new SampleHolder();
    private final MediaCodec.BufferInfo mOutputBufferInfo = new MediaCodec.BufferInfo();

    private int mTrack = -1;
    private MediaFormat mFormat;
    private boolean mHasOutputBuffer;
    private boolean mInputEnded;
    private boolean mSourceIsReady;
    /**
     * Samples before this time (the enable or seek position) are read but only skipped.
     */
    private long mSkipUntilUs;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        mSource = source.register();
        this.eventHandler = eventHandler;
        mSampleHolder.data = ByteBuffer.allocate(SAMPLE_BUFFER_SIZE);
    }

    @Override
    boolean prepare(long positionUs) {
        return mSource.prepare(positionUs);
    }

    @Override
    void enable(int track, long positionUs) {
        mTrack = track;
        mSource.enable(track, positionUs);
        onDiscontinuity(positionUs);
    }

    @Override
    void seekTo(long positionUs) {
        mSource.seekToUs(positionUs);
        onDiscontinuity(positionUs);
    }

    @Override
    void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        mSourceIsReady = mSource.continueBuffering(mTrack, positionUs);
        if (!mSourceIsReady && !mHasOutputBuffer) {
            try {
                mSource.maybeThrowError();
            } catch (IOException e) {
                throw new ExoPlaybackException(e);
            }
        }
        final long discontinuityUs = mSource.readDiscontinuity(mTrack);
        if (discontinuityUs != SampleSource.NO_DISCONTINUITY) {
            onDiscontinuity(discontinuityUs);
        }

        while (true) {
            if (mHasOutputBuffer) {
                final boolean skip = mOutputBufferInfo.presentationTimeUs < mSkipUntilUs;
                if (!processOutputBuffer(positionUs, elapsedRealtimeUs, null, mSampleHolder.data,
                        mOutputBufferInfo, 0, skip)) {
                    return;
                }
                mHasOutputBuffer = false;
            }
            if (mInputEnded) {
                return;
            }
            // Until the format is known only the format is read: samples before it are dropped.
            mSampleHolder.data.clear();
            final int result = mSource.readData(mTrack, positionUs, mFormatHolder,
                    mFormat == null ? null : mSampleHolder);
            if (result == SampleSource.FORMAT_READ) {
                onInputFormatChanged(mFormatHolder);
            } else if (result == SampleSource.SAMPLE_READ) {
                ByteBuffer data = mSampleHolder.data;
                data.position(0);
                data.limit(mSampleHolder.size);
                mOutputBufferInfo.set(0, mSampleHolder.size, mSampleHolder.timeUs, mSampleHolder.flags);
                mHasOutputBuffer = true;
            } else if (result == SampleSource.END_OF_STREAM) {
                mInputEnded = true;
            } else {
                return;
            }
        }
    }

    @Override
    boolean isReady() {
        return mFormat != null && (mHasOutputBuffer || mSourceIsReady);
    }

    @Override
    boolean isEnded() {
        return mInputEnded && !mHasOutputBuffer;
    }

    @Override
    void disable() {
        mSource.disable(mTrack);
        mTrack = -1;
        mFormat = null;
        mHasOutputBuffer = false;
        mInputEnded = false;
    }

    @Override
    void release() {
        mSource.release();
        onReleased();
    }

    /**
     * Called with each new format the source reports.
     */
    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
        mFormat = formatHolder.format;
    }

    /**
     * Pending output is dropped and samples up to positionUs are skipped.
     */
    void onDiscontinuity(long positionUs) {
        mHasOutputBuffer = false;
        mInputEnded = false;
        mSkipUntilUs = positionUs;
    }

    /**
     * Handles one output buffer; returns false to get the same buffer again on a later call.
     */
    protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip);
}

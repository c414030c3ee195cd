/*
 * Each createVideoRenderer call starts its own GL HandlerThread and returns an ExtractionRenderer
 * bound to a BitmapReader on that thread. When the decoder's input format arrives, the reader
 * builds an offscreen context of the output or video size and prepares the frame renderer, whose
 * surface goes to the surface receiver. For each decoded buffer, the renderer uses the latest
 * extraction state to decide whether to hold it, skip it or draw it. Each drawn frame is read back
 * on the GL thread and given to the bitmap observer before the base renderer hears it is done.
 * Releasing the renderer frees the frame renderer, then the context and thread.
 */
package com.torterex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.common.Log;
import com.torterex.media.gl.GlException;
import com.torterex.media.gl.OffscreenFrameRenderer;
import com.torterex.media.gl.OffscreenRenderContext;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.renderer.IFrameRenderer;
import com.torterex.media.renderer.VideoFrameTrackRenderer;
import com.torterex.media.view.ISurfaceReceiver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * Builds the video renderer of an image extraction. Frames are decoded onto an offscreen GL surface
 * of the output size (made once the video's format is known and handed to the surface receiver),
 * read back into a bitmap and given to the bitmap observer one at a time, as the extraction state
 * the jobs send to the renderer (message 100) asks.
 */
public class VideoFrameRendererFactory implements IVideoRendererFactory {

    private static final String TAG = VideoFrameRendererFactory.class.getSimpleName();

    /**
     * The message type that carries an ExtractionState; every other type goes to the base
     * renderer's handleMessage.
     */
    private static final int MSG_SET_EXTRACTION_STATE = 100;

    private final Context mContext;
    private final SampleSource mSampleSource;
    private final ISurfaceReceiver mSurfaceReceiver;
    private final IVideoSizeListener mVideoSizeListener;
    private final IVideoStatusListener mVideoStatusListener;
    private final Handler mEventHandler;

    /**
     * The -1 defaults mean the decoded video's size is used, because onInputFormatChanged treats
     * any width or height <= 0 as same-as-source.
     */
    private int mOutputWidth = IImageExtractor.C.OUTPUT_WIDTH_SAME_AS_SOURCE;
    private int mOutputHeight = IImageExtractor.C.OUTPUT_HEIGHT_SAME_AS_SOURCE;
    /**
     * Starts as the do-nothing observer because readBack calls it without a null check; it must
     * never be set to null.
     */
    private IBitmapObserver mBitmapObserver = IBitmapObserver.EMPTY;
    /**
     * False by default, so getMediaClock returns null and the renderer offers no clock of its own.
     */
    private boolean mVideoClockMaster;
    /**
     * With no cache set, every drawn frame is read back.
     */
    private ImageLruCache mImageLruCache;

    /**
     * Passes decoder events on to the size and status listeners given at construction. An
     * initialization exception is split into its cause, message, decoder name and diagnostic info.
     */
    private final MediaCodecVideoTrackRenderer.EventListener mEventListener =
            new MediaCodecVideoTrackRenderer.EventListener() {
                @Override
                public void onDroppedFrames(int count, long elapsed) {
                    mVideoStatusListener.onDroppedFrames(count, elapsed);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                        float pixelWidthHeightRatio) {
                    mVideoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
                            pixelWidthHeightRatio);
                }

                @Override
                public void onDrawnToSurface(Surface surface) {
                    mVideoStatusListener.onDrawnToSurface(surface);
                }

                @Override
                public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
                    mVideoStatusListener.onDecoderInitializationError(e.getCause(), e.getMessage(),
                            e.decoderName, e.diagnosticInfo);
                }

                @Override
                public void onCryptoError(MediaCodec.CryptoException e) {
                }

                @Override
                public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                        long initializationDurationMs) {
                    mVideoStatusListener.onDecoderInitialized(decoderName, elapsedRealtimeMs,
                            initializationDurationMs);
                }
            };

    /**
     * Every renderer this factory creates shares these listeners and this handler, and each
     * OffscreenFrameRenderer is also given the event handler.
     */
    public VideoFrameRendererFactory(Context context, SampleSource sampleSource, ISurfaceReceiver surfaceReceiver,
            IVideoSizeListener videoSizeListener, IVideoStatusListener videoStatusListener, Handler eventHandler) {
        mContext = context;
        mSampleSource = sampleSource;
        mSurfaceReceiver = surfaceReceiver;
        mVideoSizeListener = videoSizeListener;
        mVideoStatusListener = videoStatusListener;
        mEventHandler = eventHandler;
    }

    /**
     * The size of the extracted images; IImageExtractor.C's SAME_AS_SOURCE values keep the video's.
     */
    public void setOutputResolution(int width, int height) {
        // Read in onInputFormatChanged, so a change affects renderers whose format arrives later;
        // a context already made keeps its size.
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setBitmapObserver(IBitmapObserver bitmapObserver) {
        // Called from readBack on the GL thread for every drawn frame; it must not be null.
        mBitmapObserver = bitmapObserver;
    }

    /**
     * When set, the player's position follows the time of the last frame the renderer let through,
     * rather than the real time.
     */
    public void setVideoClockMaster(boolean videoClockMaster) {
        mVideoClockMaster = videoClockMaster;
    }

    /**
     * Frames already in this cache are not read back again.
     */
    public void setImageLruCache(ImageLruCache imageLruCache) {
        mImageLruCache = imageLruCache;
    }

    /**
     * The renderer is built for the source and listeners this factory was made with; the player's
     * source is that same source.
     */
    @Override
    public TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController player) {
        // Each renderer gets a fresh thread. All context work is posted to its handler, so the
        // context is made, drawn with and read from on one thread. onReleased quits the thread.
        HandlerThread glThread = new HandlerThread(TAG);
        glThread.start();
        return new ExtractionRenderer(new BitmapReader(new Handler(glThread.getLooper()), glThread));
    }

    /**
     * Lets through the frames the current extraction state asks for and holds the others back; with
     * no state, or no frames asked, it holds every frame.
     */
    private class ExtractionRenderer extends VideoFrameTrackRenderer implements MediaClock {
        private final BitmapReader mBitmapReader;
        /**
         * Each message 100 replaces the whole state object. It is volatile because handleMessage
         * writes it and processOutputBuffer reads it.
         */
        private volatile VideoFrameTrackRenderer.ExtractionState mExtractionState;
        /**
         * Time of the last buffer the base renderer consumed, reported as the position when this
         * renderer is the clock; it starts at 0.
         */
        private volatile long mLastFrameTimeUs;

        ExtractionRenderer(BitmapReader bitmapReader) {
            super(mContext, mSampleSource, mEventListener, bitmapReader, mEventHandler);
            mBitmapReader = bitmapReader;
        }

        @Override
        public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
            // A null message clears the state, and then every frame is held.
            if (messageType == MSG_SET_EXTRACTION_STATE) {
                mExtractionState = (VideoFrameTrackRenderer.ExtractionState) message;
            } else {
                super.handleMessage(messageType, message);
            }
        }

        @Override
        protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
            super.onInputFormatChanged(formatHolder);
            // If either dimension is <= 0, both come from the video. For example, 1280x-1 gives
            // the full source size, not an image 1280 wide.
            final boolean sameAsSource = mOutputWidth <= 0 || mOutputHeight <= 0;
            try {
                // Blocks until the GL thread has made the context. On later format changes start
                // returns at once and the first size stays.
                mBitmapReader.start(sameAsSource ? formatHolder.format.width : mOutputWidth,
                        sameAsSource ? formatHolder.format.height : mOutputHeight);
            } catch (GraphicsException e) {
                // Wraps the graphics failure so that the player reports it as a playback error.
                throw new ExoPlaybackException(e);
            }
        }

        @Override
        protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
            final VideoFrameTrackRenderer.ExtractionState state = mExtractionState;
            if (state == null || state.frameCount <= 0) {
                // Returning false tells the base renderer the buffer was not consumed, so it is
                // offered again on a later call.
                return false;
            }
            final long timeUs = bufferInfo.presentationTimeUs;
            // Mode 0 wants frames from the time on, 1 only after it, 2 every frame from the seek.
            final boolean wanted = state.mode == 2
                    || (state.mode == 1 ? timeUs > state.timeUs : timeUs >= state.timeUs);
            final boolean processed = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer,
                    bufferInfo, bufferIndex, shouldSkip || !wanted);
            // The time moves whenever the base renderer reports the buffer consumed, whether or
            // not it was marked to skip.
            if (processed) {
                mLastFrameTimeUs = timeUs;
            }
            return processed;
        }

        @Override
        protected MediaClock getMediaClock() {
            // Returning this makes the player take getPositionUs as its position.
            return mVideoClockMaster ? this : null;
        }

        @Override
        public long getPositionUs() {
            return mLastFrameTimeUs;
        }

        @Override
        protected void onReleased() {
            // Frees the GL side and ends the thread made in createVideoRenderer.
            mBitmapReader.release();
        }
    }

    /**
     * Draws frames through an OffscreenFrameRenderer on its own GL thread and, as each is done,
     * reads it back into a bitmap for the observer before passing the frame on.
     */
    private class BitmapReader implements IFrameRenderer, OffscreenFrameRenderer.SurfaceListener {
        private final Handler mGlHandler;
        private final HandlerThread mGlThread;
        private final OffscreenFrameRenderer mFrameRenderer;
        /**
         * Made on the GL thread in start and used there by readBack; it is null until start has
         * run.
         */
        private OffscreenRenderContext mRenderContext;
        /**
         * RGBA read-back buffer of width * height * 4 bytes; for example, 1920x1080 gives
         * 8,294,400 bytes. It is allocated once, along with the context.
         */
        private ByteBuffer mPixels;
        private Bitmap mBitmap;

        BitmapReader(Handler glHandler, HandlerThread glThread) {
            mGlHandler = glHandler;
            mGlThread = glThread;
            // The frame renderer posts to this reader's GL handler and reports its surface events
            // back to this reader.
            mFrameRenderer = new OffscreenFrameRenderer(glHandler, this, mEventHandler);
        }

        /**
         * Makes the GL context and the decoder surface of that size, once; blocks until the context
         * is made and throws if it cannot be made at that size.
         */
        void start(final int width, final int height) throws GraphicsException {
            // Only the first call does any work, so the context keeps the size of the first
            // format.
            if (mRenderContext != null) {
                return;
            }
            // The one-slot array lets the GL-thread runnable pass its exception back to the
            // waiting thread.
            final GraphicsException[] failure = new GraphicsException[1];
            final CountDownLatch contextLatch = new CountDownLatch(1);
            mGlHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All of this runs on the GL thread, where later drawing and readBack run
                        // too.
                        mRenderContext = new OffscreenRenderContext(width, height);
                        mRenderContext.prepare();
                        mRenderContext.activate();
                        mPixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
                        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } catch (GlException | RuntimeException e) {
                        // Any GL or runtime failure here is reported as the resolution not being
                        // supported.
                        failure[0] = new GraphicsResolutionNotSupportedException(
                                "no offscreen surface of " + width + "x" + height, e);
                    } finally {
                        // Counting down in finally releases the waiting thread even when setup
                        // throws.
                        contextLatch.countDown();
                    }
                }
            });
            try {
                contextLatch.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and start goes on without waiting any longer.
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw failure[0];
            }
            // The frame renderer is prepared only after the context is made; its surface events
            // come back through onSurfaceReady and onSurfaceError.
            mFrameRenderer.prepare();
        }

        void release() {
            // The frame renderer is released first. The context release and thread quit are queued
            // behind any GL work already posted.
            mFrameRenderer.release();
            mGlHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRenderContext != null) {
                        mRenderContext.release();
                    }
                    // quit discards any messages still queued after this runnable.
                    mGlThread.quit();
                }
            });
        }

        @Override
        public void setFrameListener(final FrameListener listener) {
            // Wraps the base renderer's listener so that the bitmap is filled and handed over
            // before the base renderer hears the frame is done.
            mFrameRenderer.setFrameListener(new FrameListener() {
                @Override
                public void onFrameDone(long timeUs) {
                    readBack(timeUs);
                    listener.onFrameDone(timeUs);
                }
            });
        }

        @Override
        public void prepareFrame(long timeUs) throws InterruptedException {
            mFrameRenderer.prepareFrame(timeUs);
        }

        /**
         * Runs on the GL thread right after the frame was drawn.
         */
        private void readBack(long timeUs) {
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            // A cached frame skips glReadPixels, and the observer gets a null bitmap with the size
            // and config. The lookup also marks that cache entry as recently used.
            if (mImageLruCache != null && mImageLruCache.get(timeUs) != null) {
                mBitmapObserver.processBitmap(null, width, height, mBitmap.getConfig(), timeUs);
                return;
            }
            // The same buffer and bitmap are reused for every frame, so a bitmap the observer
            // keeps is overwritten by the next frame.
            GraphicsUtil.copyPixelsToBitmap(mPixels, width, height, mBitmap);
            mBitmapObserver.processBitmap(mBitmap, width, height, mBitmap.getConfig(), timeUs);
        }

        @Override
        public void onSurfaceReady(Surface surface) {
            // The receiver gets the frame renderer's surface and has it cleared again in
            // onSurfaceDestroyed.
            mSurfaceReceiver.setSurface(surface);
        }

        @Override
        public void onSurfaceError(GlException e) {
            Log.e(TAG, "onSurfaceError", e);
            // Surface failures reach the status listener as a decoder initialization error with no
            // decoder name or diagnostic info.
            mVideoStatusListener.onDecoderInitializationError(e, e.getMessage(), null, null);
        }

        @Override
        public void onSurfaceDestroyed(Surface surface) {
            mSurfaceReceiver.setSurface(null);
        }
    }
}

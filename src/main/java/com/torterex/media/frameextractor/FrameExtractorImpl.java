/*
 * Pulls single video frames as cached image Uris by driving a DemoPlayer on its own handler
 * thread. prepare starts that thread and blocks until both the player is prepared and the renderer
 * builder has reported the sample table and source size. extractFrameAtIndex first asks the cache,
 * and on a miss sets up an off-screen OutputSurface with a matching buffer and bitmap. It then
 * sets the frame time on the renderer, seeks the player, and blocks until the surface listener has
 * copied the pixels into the bitmap, which the cache then stores. The public methods are
 * synchronized, and mIsPrepared requires the order prepare, extract, release.
 */
package com.torterex.media.frameextractor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.FrameExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.Mp4TrackSampleTable;
import com.torterex.common.Log;
import com.torterex.media.GraphicsException;
import com.torterex.media.GraphicsUtil;
import com.torterex.media.OutputSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class FrameExtractorImpl implements FrameExtractor {

    /**
     * Size the current surface, buffer and bitmap were built for; null forces them to be rebuilt
     * on the next extraction.
     */
    protected FrameSize mFrameSize;

    private final String mUserAgent;

    private final Context mContext;

    private FrameExtractorRendererBuilder mRendererBuilder;

    private FrameSize mSourceFrameSize;

    private Uri mVideoSource;

    private OutputSurface mOutputSurface;

    private DemoPlayer mDemoPlayer;

    private Mp4TrackSampleTable mTrackSampleTable;

    /**
     * Holds width × height × 4 bytes of pixels, reused across extractions of the same size.
     */
    private ByteBuffer mByteBuffer;

    /**
     * The single bitmap every extraction writes into; it is reused, so the cache must finish
     * writing it before the next call.
     */
    private Bitmap mBitmap;

    private boolean mIsPrepared;

    /**
     * Last index sent to the player's seek, read by getSeekToTime to spot repeat requests.
     */
    private int mLastFrameIndex = 0;

    private final Cache mCache;

    private Handler mDemoPlayerHandler;

    interface Cache {
        boolean contains(String id);
        Uri get(String id);
        Uri put(String id, Bitmap source);

        String createID(Uri sourceFile, FrameSize frameSize, int frameIndex);
    }

    FrameExtractorImpl(Context context, String userAgent, Cache cache) {
        mContext = context;
        mUserAgent = userAgent;
        mCache = cache;
    }

    @Override
    public synchronized VideoMetadata prepare(Uri source) throws InterruptedException {
        if (mIsPrepared) {
            throw new IllegalStateException("You must release before preparing a new video");
        }
        mIsPrepared = true;
        mVideoSource = source;

        return doPrepare(mVideoSource);
    }

    VideoMetadata doPrepare(Uri source) throws InterruptedException {
        // Counts two events, the metadata callback and the player's prepare on its own thread;
        // neither order is assumed.
        final CountDownLatch countDownLatch = new CountDownLatch(2);

        final AtomicReference<VideoMetadata> metadataReference = new AtomicReference<>();

        mRendererBuilder = newRendererBuilder(source, new FrameExtractorRendererBuilder.VideoPreparedListener() {
            @Override
            public void onVideoPrepared(Mp4TrackSampleTable trackSampleTable, MediaFormat mediaFormat) {
                mTrackSampleTable = trackSampleTable;
                mSourceFrameSize = new FrameSize(mediaFormat.width, mediaFormat.height);

                VideoMetadata metadata = new VideoMetadata(mTrackSampleTable.timestampsUs, mSourceFrameSize);

                metadataReference.set(metadata);

                countDownLatch.countDown();
            }
        });

        HandlerThread demoPlayerThread = new HandlerThread("gp-demo-player");
        demoPlayerThread.start();

        mDemoPlayerHandler = new Handler(demoPlayerThread.getLooper());
        mDemoPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                mDemoPlayer = new DemoPlayer(mRendererBuilder);
                mDemoPlayer.prepare();

                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // Clears the flag so prepare may be called again after an interrupt.
            mIsPrepared = false;
            Thread.currentThread().interrupt();
            throw e;
        }

        // Both countdowns have run, so the callback has already stored the metadata.
        return metadataReference.get();
    }

    @Override
    synchronized public Uri extractFrameAtIndex(int frameIndex, FrameSize frameSize) {
        if (!mIsPrepared) {
            throw new IllegalStateException("You must prepare before extracting frames");
        }

        String cacheId = mCache.createID(mVideoSource, frameSize, frameIndex);

        if (mCache.contains(cacheId)) {
            return mCache.get(cacheId);
        }

        return doFrameExtract(frameIndex, cacheId, frameSize);
    }

    Uri doFrameExtract(int frameIndex, String cacheId, FrameSize frameSize) {
        // FrameSize.equals decides reuse; the first call always rebuilds because mFrameSize starts
        // null.
        if (!frameSize.equals(mFrameSize)) {
            // The player stops drawing onto the old surface before it is released.
            if (mOutputSurface != null) {
                // The player stops drawing onto the old surface before initOutputVariables
                // releases it.
                mDemoPlayer.blockingClearSurface();
            }
            // Frame size changes, re-init
            boolean initSuccessful = initOutputVariables(frameSize);

            if (initSuccessful) {
                mFrameSize = frameSize;
                setOutputSurface(mDemoPlayer, mOutputSurface);
            } else {
                // Clearing the size makes the next call retry the setup instead of using
                // half-built state.
                mFrameSize = null;
                return null;
            }
        }

        try {
            Bitmap bitmap = extractFrameBitmap(frameIndex, mFrameSize, mByteBuffer, mBitmap, mOutputSurface);
            // The cache copies the shared bitmap to disk here, before any later call can overwrite
            // it.
            return mCache.put(cacheId, bitmap);
        } catch (InterruptedException ex) {
            return null;
        }
    }

    @Override
    public synchronized void release() {
        if (!mIsPrepared) {
            throw new IllegalStateException("You must be prepared in order to release");
        }

        mIsPrepared = false;
        doRelease();
    }

    void doRelease() {
        mFrameSize = null;

        // The player drops the surface before its release, and the surface itself is released only
        // afterwards on the player thread.
        mDemoPlayer.blockingClearSurface();
        mDemoPlayer.release();

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        postToDemoPlayerThread(getReleaseRunnable(), countDownLatch);

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    synchronized public boolean isPrepared() {
        return mIsPrepared;
    }

    @Override
    synchronized public VideoMetadata getVideoMetadata() {
        // Builds a new VideoMetadata on every call, and returns null while not prepared.
        return mIsPrepared ? new VideoMetadata(mTrackSampleTable.timestampsUs, mSourceFrameSize) : null;
    }

    @DemoPlayerThread
    Bitmap extractFrameBitmap(int frameIndex, final FrameSize frameSize, final ByteBuffer byteBuffer,  final Bitmap bitmap, final OutputSurface outputSurface) throws InterruptedException {
        final CountDownLatch drawLatch = new CountDownLatch(1);
        // Throws ArrayIndexOutOfBoundsException when frameIndex is outside the sample table.
        long frameTimeUs = mTrackSampleTable.timestampsUs[frameIndex];
        mRendererBuilder.setFrameTimeUs(frameTimeUs);

        // A new listener per call captures this call's latch, so it releases only this waiting
        // thread.
        outputSurface.setListener(getOutputSurfaceListener(frameSize, byteBuffer, bitmap, drawLatch, outputSurface));

        long seekToTime = getSeekToTime(frameIndex);
        // The player seeks in milliseconds, so the microsecond time is truncated, e.g. 1,033,366
        // µs becomes 1033 ms.
        mDemoPlayer.seekTo(TimeUnit.MICROSECONDS.toMillis(seekToTime));

        try {
            // Wait for the extract to finish
            drawLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }

        return bitmap;
    }

    /**
     * Determines the time to pass to DemoPlayer's seekTo method for the given frame.
     *
     * If the same frame is requested twice in a row (and it is not the first frame),
     * the timestamp of the previous frame is returned instead.
     */
    long getSeekToTime(int frameIndex) {
        // Asking for frame 5 twice seeks to 5 and then to 4, leaving mLastFrameIndex at 4, so a
        // third request for 5 seeks to 5 again. Frame 0 is never stepped back, since there is no
        // earlier frame.
        if (mLastFrameIndex == frameIndex && frameIndex > 0) {
            mLastFrameIndex = frameIndex - 1;
            return mTrackSampleTable.timestampsUs[mLastFrameIndex];
        } else {
            mLastFrameIndex = frameIndex;
            return mTrackSampleTable.timestampsUs[frameIndex];
        }
    }

    OutputSurface.Listener getOutputSurfaceListener(final FrameSize frameSize, final ByteBuffer byteBuffer, final Bitmap bitmap, final CountDownLatch drawLatch, final OutputSurface outputSurface) {
        return new OutputSurface.Listener() {
            @Override
            public void onFrameAvailable() {
                try {
                    // A GraphicsException is only logged, so the pixel copy and the countdown
                    // still run and the waiting thread is released.
                    outputSurface.syncToGraphicsFrame();
                } catch (GraphicsException e) {
                    Log.e("FrameExtractor", e.getMessage(), e);
                }
                GraphicsUtil.copyPixelsToBitmap(byteBuffer, frameSize.width, frameSize.height, bitmap);
                drawLatch.countDown();
            }
        };
    }

    boolean initOutputVariables(final FrameSize frameSize) {
        CountDownLatch countDownLatch = new CountDownLatch(1);

        // Allocation and surface creation run on the player thread, and this thread waits for them
        // to finish.
        postToDemoPlayerThread(getInitOutputVariableRunnable(frameSize), countDownLatch);

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }

        // Setup counts as successful only when all three buffers exist; surface creation is the
        // step that can leave one null.
        return mBitmap != null && mByteBuffer != null && mOutputSurface != null;
    }

    void postToDemoPlayerThread(final Runnable runnable, final CountDownLatch countDownLatch) {
        mDemoPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                countDownLatch.countDown();
            }
        });
    }

    Runnable getInitOutputVariableRunnable(final FrameSize frameSize) {
        return new Runnable() {
            @Override
            public void run() {
                mByteBuffer = allocateByteBuffer(frameSize);
                mBitmap = allocateBitmap(frameSize);
                // Detaches and releases the surface of the previous size before creating the new
                // one.
                if (mOutputSurface != null) {
                    mOutputSurface.setListener(null);
                    mOutputSurface.release();
                    mOutputSurface = null;
                }
                try {
                    mOutputSurface = createOutputSurface(frameSize);
                } catch (Exception e) {
                    Log.e("FrameExtractor", e.getMessage(), e);
                    mOutputSurface = null;
                }
            }
        };
    }

    @DemoPlayerThread
    Runnable getReleaseRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (mOutputSurface != null) {
                    mOutputSurface.setListener(null);
                    mOutputSurface.release();
                }

                // Drops any pending posts, then quits the looper, which ends the thread started in
                // doPrepare.
                mDemoPlayerHandler.removeCallbacksAndMessages(null);

                mDemoPlayerHandler.getLooper().quit();
            }
        };
    }

    OutputSurface createOutputSurface(FrameSize frameSize) throws GraphicsException {
        OutputSurface outputSurface = new OutputSurface();
        outputSurface.setup(frameSize.width, frameSize.height);
        return outputSurface;
    }

    ByteBuffer allocateByteBuffer(FrameSize frameSize) {
        // Four bytes per pixel to match ARGB_8888, e.g. 320 × 240 × 4 = 307,200 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(frameSize.width * frameSize.height * 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer;
    }

    Bitmap allocateBitmap(FrameSize frameSize) {
        return Bitmap.createBitmap(frameSize.width, frameSize.height, Bitmap.Config.ARGB_8888);
    }


    void setOutputSurface(DemoPlayer demoPlayer, OutputSurface outputSurface) {
        // Points the player's video output at the off-screen surface so decoded frames reach its
        // listener.
        demoPlayer.setSurface(outputSurface.getSurface());
    }

    FrameExtractorRendererBuilder newRendererBuilder(Uri video, FrameExtractorRendererBuilder.VideoPreparedListener videoPreparedListener) {
        return new FrameExtractorRendererBuilder(mContext, mUserAgent, video, videoPreparedListener);
    }

    /**
     * Marker annotation with default retention that none of this code reads.
     */
    @interface DemoPlayerThread {}
}

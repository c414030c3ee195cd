/*
 * Decodes video frames with an ExoPlayer pipeline and saves them as image files, one job per
 * request. doPrepare builds the sample source, the frame renderer factory and the player
 * controller, and doReset releases them; jobs use the controller and the shared ImageLruCache that
 * doPrepare creates. A job sends its extraction state to the renderer, makes itself the target of
 * decoded bitmaps through an atomic holder, seeks and resumes playback. It then blocks on a
 * countdown latch until enough frames are written and reported, an error or boundary drains the
 * latch, or the timeout expires. The "before" job walks backward with repeated, widening seeks.
 */
package com.torterex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.torterex.common.GPHttpUtil;
import com.torterex.common.Log;
import com.torterex.common.concurrent.JobBase;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.renderer.VideoFrameTrackRenderer;
import com.torterex.media.view.ISurfaceReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extracts video frames to image files using jobs submitted to a JobManager.
 */
public class ImageExtractor extends ImageExtractorBase
{
    private static final String TAG = ImageExtractor.class.getSimpleName();

    /**
     * Non-null only between doPrepare and doReset; isPrepared reports this, and doPrepare refuses
     * to build a second controller while one exists.
     */
    private ExoPlayerController mExoPlayerController;

    /**
     * Frames keyed by timestamp in microseconds, shared by the renderer factory and every job;
     * doReset empties it but keeps the object.
     */
    private ImageLruCache mImageLruCache;
    /**
     * Format and quality are read each time a frame is written, so setter calls affect only frames
     * written afterward.
     */
    private ImageOutputFormat mOutputFormat = DEFAULT_IMAGE_OUTPUT_FORMAT;
    private int mOutputQuality = 80;

    /**
     * Seeded with the boot-relative clock, then incremented once per job, so job ids, and the hex
     * directory names built from them, differ from one job to the next.
     */
    private AtomicLong mRequestCounter = new AtomicLong(SystemClock.elapsedRealtime());

    /**
     * The bitmap observer registered in doPrepare forwards every frame to whatever this holds; a
     * job installs itself at the start of call() and restores EMPTY in its finally block.
     */
    private final AtomicReference<IBitmapObserver> mBitmapObserverHolder =
            new AtomicReference<IBitmapObserver>(IBitmapObserver.EMPTY);

    /**
     * One instance serves as both size and status listener for the renderer factory and the
     * controller.
     */
    private VideoRendererListener mVideoRendererListener = new VideoRendererListener();

    public ImageExtractor(Context context)
    {
        super(context);
    }

    @Override
    public void setOutputFormat(ImageOutputFormat outputFormat)
    {
        mOutputFormat = outputFormat;
    }

    @Override
    public void setOutputQuality(int outputQuality)
    {
        mOutputQuality = outputQuality;
    }

    @Override
    protected void doPrepare(Uri src, int width, int height, long maxFrameCacheSize)
            throws IOException
    {
        // With no context, nothing is built and isPrepared stays false.
        final Context context = mContextRef.get();
        if (context == null)
        {
            Log.i(TAG, "preparePipeline: null context, nothing to do");
            return;
        }

        // A second prepare without doReset in between throws instead of leaking the running
        // player.
        if (mExoPlayerController != null)
        {
            throw new IllegalStateException("ExoPlayer already prepared");
        }

        // A cache left over from an earlier pipeline is emptied before a new one replaces it.
        if (mImageLruCache != null)
        {
            mImageLruCache.evictAll();
        }
        mImageLruCache = new ImageLruCache();

        String userAgent = Util.getUserAgent(context, GPHttpUtil.getHeaderUserAgent(context));
        DefaultUriDataSource uriDataSource = new DefaultUriDataSource(context, userAgent);

        // 64 KiB allocation chunks, a 10 MiB buffer cap, and only the MP4 extractor, so other
        // containers are not parsed.
        ExtractorSampleSource sampleSource =
                new ExtractorSampleSource(src, uriDataSource, new DefaultAllocator(65536),
                        10485760, new Extractor[] {new Mp4Extractor()});

        // mExoPlayerController is read when setSurface runs, not when this receiver is created, so
        // the controller assigned further down is the one that receives the surface.
        ISurfaceReceiver surfaceReceiver = new ISurfaceReceiver() {

            @Override
            public void setSurface(Surface surface)
            {
                mExoPlayerController.setSurface(surface);
            }
        };

        VideoFrameRendererFactory videoRendererFactory =
                new VideoFrameRendererFactory(context, sampleSource, surfaceReceiver,
                        mVideoRendererListener, mVideoRendererListener, mEventHandler);

        videoRendererFactory.setOutputResolution(width, height);

        // The renderer keeps this one observer for the life of the pipeline, while the holder lets
        // each job swap in as the real receiver.
        videoRendererFactory.setBitmapObserver(new IBitmapObserver() {

            @Override
            public void processBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config, long time)
            {
                IBitmapObserver observer = mBitmapObserverHolder.get();
                // EMPTY when no job is in progress
                observer.processBitmap(bitmap, width, height, config, time);
            }
        });

        videoRendererFactory.setVideoClockMaster(true);

        videoRendererFactory.setImageLruCache(mImageLruCache);
        
        // start the pipeline
        mExoPlayerController =
                new ExoPlayerController(sampleSource, mVideoRendererListener, mVideoRendererListener, videoRendererFactory,
                        mEventHandler);

        mExoPlayerController.prepare();
    }

    @Override
    protected void doReset()
    {
        // Nulling the controller makes isPrepared false and lets doPrepare run again.
        if (mExoPlayerController != null)
        {
            mExoPlayerController.release();
            mExoPlayerController = null;
        }

        if (mImageLruCache != null)
        {
            mImageLruCache.evictAll();
        }
    }

    /**
     * extract frames at the requested time
     * 
     * @param timestampUs
     * @param frameCount
     * @param timeoutMs
     */
    @Override
    protected JobBase createGetFramesAtJob(long timestampUs, int frameCount,
            long timeoutMs)
    {
        // The job constructors take the frame count before the time, the reverse of this method's
        // parameters.
        return new ExtractAtJob(frameCount, timestampUs, timeoutMs);
    }

    /**
     * extract frames starting at requested time moving forward in time
     * 
     * @param timestampUs
     * @param frameCount
     * @param timeoutMs
     */
    @Override
    protected JobBase createGetFramesAfterJob(long timestampUs,
            int frameCount, long timeoutMs)
    {
        // Same argument swap as the other factories; this job uses extraction mode 1.
        return new ExtractAfterJob(frameCount, timestampUs, timeoutMs);
    }

    /**
     * extract the most recent frames up to the requested time
     * 
     * @param timeUs
     * @param frameCount
     * @param timeoutMs
     */
    @Override
    protected JobBase createGetFramesBeforeJob(long timeUs,
            int frameCount, long timeoutMs)
    {
        // Same argument swap; this job uses extraction mode 2 and its own backward search.
        return new ExtractBeforeJob(frameCount, timeUs, timeoutMs);
    }

    @Override
    protected boolean isPrepared()
    {
        return mExoPlayerController != null;
    }

    /**
     * Collects the latest frames before a time: it seeks back far enough, lets the renderer play
     * up to the window end, delivers the newest frames below that end, and when short, seeks
     * further back from the earliest cached frame with a doubled frame period until enough frames
     * arrive or the start of the video is reached.
     */
    class ExtractBeforeJob extends ExtractJobBase
    {
        /**
         * Estimated frame spacing used to size the backward seek; doubled on each retry so every
         * new window is wider than the last.
         */
        private long mFramePeriodUs = C.FRAME_PERIOD_60_FPS_US;

        /**
         * Exclusive upper end of the current window; starts at the requested time and moves down
         * to the earliest cached frame after each short pass.
         */
        private long mCurrentSeekRangeEndUs = -1L;

        /**
         * Frames still to deliver; each pass subtracts what it reported.
         */
        private int mRemainingFrameCountNeeded;

        ExtractBeforeJob(int frameCount, long timeUs, long timeoutMs)
        {
            super(frameCount, timeUs, 2, timeoutMs);
            Log.d(TAG, "ExtractBeforeJob");
            mCurrentSeekRangeEndUs = timeUs;
            mRemainingFrameCountNeeded = frameCount;
        }

        @Override
        protected void doCall() throws Exception
        {
            Log.d(TAG, "ExtractBeforeJob doCall,id/time/mode," + Long.toHexString(id()) + "," + mRequestedTimeUs
                    + "," + mExtractionMode);

            // The latch count still equals the requested frame count here, since no frame has been
            // delivered yet.
            seekBackByFrames(mRequestedTimeUs, (int) mFrameCountLatch.getCount());

            mExoPlayerController.resume();
            Log.d(TAG, "exiting doCall,id," + Long.toHexString(id()));
        }

        <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> collection)
        {
            List<T> list = new ArrayList<T>(collection);
            Collections.sort(list);
            return list;
        }

        /**
         * Seek to a point far enough before timeUs to cover the given number of frames
         * 
         * @param timeUs
         * @param offsetFrameCount
         */
        private void seekBackByFrames(long timeUs, long offsetFrameCount)
        {
            Log.d(TAG, "seekBackByFrames, timeUs/offsetFrameCount," + timeUs + "," + offsetFrameCount);
            // One extra period is added as margin. For a period of 20000 µs, 3 frames before
            // 100000 µs gives back 80000 and a seek to 20000; before 50000 the seek would be
            // -30000 and is clamped to 0.
            long backUs = (offsetFrameCount + 1L) * mFramePeriodUs;
            long seekTimeUs = timeUs - backUs;
            if (seekTimeUs < 0L)
            {
                Log.d(TAG, "clamping seekTime,old/new," + seekTimeUs + ",0");
                seekTimeUs = 0L;
            }
            Log.d(TAG, "ExtractBeforeJob,reqtime/back/seek," + timeUs + "," + backUs + "," + seekTimeUs);
            // seekTo also records the target, which postProcessImage reads to detect the start
            // boundary.
            seekTo(seekTimeUs);
        }

        private void increaseFramePeriod()
        {
            long framePeriodUs = mFramePeriodUs * 2L;
            Log.d(TAG, "increaseFramePeriod,old/new," + mFramePeriodUs + "," + framePeriodUs);
            mFramePeriodUs = framePeriodUs;
        }

        @Override
        protected void postProcessImage(ImageLruCache.ImageDescriptor image)
        {
            if (Thread.currentThread().isInterrupted())
            {
                // job was canceled: forget about the processing
                return;
            }
            Log.d(TAG, "postProcessImage,id/lastseek/seekrangend/buftime," + Long.toHexString(id()) + ","
                    + getLastSeekToUs() + "," + mCurrentSeekRangeEndUs + "," + image.timeUs);

            // Frames below the window end are only cached; nothing is delivered until a frame at
            // or past the end arrives.
            if (image.timeUs < mCurrentSeekRangeEndUs)
            {
                // not yet at the end of the current seek range: keep rendering
                resumeRenderer(mRequestedFrameCount, mCurrentSeekRangeEndUs);
                return;
            }

            // The frame being processed was just put in or found in the cache, so keys is not
            // empty and get(0) is the earliest cached time.
            List<Long> keys = asSortedList(mImageLruCache.snapshot().keySet());
            int notifyCount = 0;
            long earliestTimeUs = keys.get(0);
            boolean isStartBoundary = false;
            try
            {
                // binarySearch returns the index on a hit and -(insertion point) - 1 on a miss. A
                // miss sets end to the index just below the insertion point. A hit sets end
                // to the key just below the range end, so the exact range-end frame is left out. A
                // hit at index 0 leaves end at -1, so no frame is available.
                int endIdx = Collections.binarySearch(keys, Long.valueOf(mCurrentSeekRangeEndUs));
                Log.d(TAG, "reqtime/endIdx/keys," + mRequestedTimeUs + "," + endIdx + "," + keys.toString());

                int end = -1;
                if (endIdx < 0)
                {
                    // Keys [10,20,30] with window end 25: binarySearch returns -3, so end is 1
                    // (key 20); with end 40 it returns -4, so end is 2; with end 5 it returns -1,
                    // so end is -1 and nothing is available.
                    end = -endIdx - 2;
                    if (end >= keys.size())
                    {
                        end = keys.size() - 1;
                    }
                }
                else if (endIdx > 0)
                {
                    // Keys [10,20,30] with window end 20: the hit at index 1 gives end 0, key 10.
                    end = endIdx - 1;
                }

                int available = end + 1;
                if (available > 0)
                {
                    // Takes the newest frames up to end. With end 4 (5 available) and 3 needed,
                    // start is 2 and keys 2..4 are sent; with 8 needed, start clamps to 0 and all
                    // 5 are sent.
                    int start = end - mRemainingFrameCountNeeded + 1;
                    if (start < 0)
                    {
                        start = 0;
                    }
                    notifyCount = available - start;
                    Long[] times = keys.subList(start, start + notifyCount).toArray(new Long[0]);
                    Log.d(TAG, "start/end/avail/notif," + start + "," + end + "," + available + "," + notifyCount);
                    for (Long timeUs : times)
                    {
                        // Frames are reported in ascending time, and notifyOnImage removes each
                        // from the cache.
                        notifyOnImage(mImageLruCache.get(timeUs));
                    }
                }
                else
                {
                    notifyCount = 0;
                }

                mRemainingFrameCountNeeded -= notifyCount;
                Log.d(TAG, "time,orig/lastseek/newseek," + mRequestedTimeUs + "," + getLastSeekToUs() + ","
                        + earliestTimeUs);
                Log.d(TAG, "count,orig/needed," + mRequestedFrameCount + "," + mRemainingFrameCountNeeded);
                Log.d(TAG, "keys," + keys.toString());

                // The start is reached when the earliest cached frame is at time 0 or the last
                // seek went to 0, which includes a seek clamped in seekBackByFrames.
                isStartBoundary = !(earliestTimeUs > 0L && getLastSeekToUs() != 0L);

                if (mRemainingFrameCountNeeded > 0 && !isStartBoundary)
                {
                    // not enough frames yet: seek further back
                    increaseFramePeriod();
                    // The next window ends at the earliest frame already seen, so the next pass
                    // only looks at earlier frames.
                    mCurrentSeekRangeEndUs = earliestTimeUs;
                    seekBackByFrames(earliestTimeUs, mRemainingFrameCountNeeded);
                    resumeRenderer(mRemainingFrameCountNeeded, mCurrentSeekRangeEndUs);
                }
            }
            finally
            {
                Log.d(TAG, "countDown,avail/latch," + notifyCount + "," + mFrameCountLatch.getCount());
                // Counts down once per delivered frame but never below zero, so the latch reaches
                // zero when the requested total has been delivered.
                while (notifyCount-- > 0 && mFrameCountLatch.getCount() > 0L)
                {
                    mFrameCountLatch.countDown();
                }

                // At the start of the video no earlier frames exist, so the boundary is reported
                // and the latch drained, letting call() return with fewer frames.
                if (isStartBoundary)
                {
                    Log.d(TAG, "isStartBoundary, earliest," + earliestTimeUs);
                    mImageObservable.notifyOnBoundaryStart(id());
                    unblockFrameCountLatch();
                }
            }
            Log.d(TAG, "end postProcessImage");
        }
    }

    /**
     * Uses the base flow: seek to the requested time and deliver each frame as it arrives, with
     * extraction mode 1 sent to the renderer.
     */
    class ExtractAfterJob extends ExtractJobBase
    {
        ExtractAfterJob(int frameCount, long timeUs, long timeoutMs)
        {
            super(frameCount, timeUs, 1, timeoutMs);
            Log.d(TAG, "ExtractAfterJob");
        }
    }

    /**
     * Same base flow as ExtractAfterJob, with extraction mode 0.
     */
    class ExtractAtJob extends ExtractJobBase
    {
        ExtractAtJob(int frameCount, long timeUs, long timeoutMs)
        {
            super(frameCount, timeUs, 0, timeoutMs);
            Log.d(TAG, "ExtractAtJob");
        }
    }

    /**
     * Runs one extraction: call() sets up renderer state, listener and bitmap observer, runs
     * doCall, then waits on the latch; processBitmap and postProcessImage count the latch down as
     * frames are reported, and the player error callbacks drain it.
     */
    abstract class ExtractJobBase extends JobBase implements ExoPlayer.Listener, IBitmapObserver
    {
        /**
         * Sent to the renderer with every state update: 0 for "at", 1 for "after", 2 for "before".
         */
        protected final int mExtractionMode;

        protected final long mRequestedTimeUs;

        /**
         * Starts at the requested count; call() waits on it, each delivered frame counts it down,
         * and errors and boundaries drain it.
         */
        protected final CountDownLatch mFrameCountLatch;
        protected final int mRequestedFrameCount;

        /**
         * Named by the job id in hex under mCacheRootDir; created on the first frame written, not
         * here.
         */
        private final File mJobDir;

        private boolean mTimeoutOccurred;
        
        /**
         * Zero or negative means call() waits without a limit.
         */
        private final long mTimeoutMs;
        
        /**
         * Stays -1 until the first seekTo.
         */
        private long mLastSeekToUs = -1L;

        protected ExtractJobBase(int frameCount, long timeUs, int extractionMode, long timeoutMs)
        {
            // set the ID for the job
            super(mRequestCounter.getAndIncrement()); // atomic assign+increment
            Log.d(TAG, "ExtractJobBase,id/time/count/timeout," + Long.toHexString(id())
                    + "," + timeUs + "," + frameCount + "," + timeoutMs);

            this.mRequestedFrameCount = frameCount;
            this.mRequestedTimeUs = timeUs;
            this.mExtractionMode = extractionMode;

            mJobDir = new File(mCacheRootDir, Long.toHexString(id()));
            // A negative frameCount makes CountDownLatch throw IllegalArgumentException; zero lets
            // await return at once.
            mFrameCountLatch = new CountDownLatch(mRequestedFrameCount);
            this.mTimeoutMs = timeoutMs;
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                if (mExoPlayerController != null)
                {
                    Log.d(TAG, "resumeRenderer: count/time/mode," + mRequestedFrameCount + ","
                            + mRequestedTimeUs + "," + mExtractionMode);
                    // The renderer gets count, time and mode before any seek, so the first decoded
                    // frames are handled under this job's state.
                    resumeRenderer(mRequestedFrameCount, mRequestedTimeUs);
                    mExoPlayerController.setOnPlayerEventListener(this);
                }

                // Grows the cache so a large request does not evict its own frames before
                // delivery; a smaller request leaves the size unchanged.
                if (mRequestedFrameCount > mImageLruCache.maxSize())
                {
                    // resize the cache tracking map to accommodate the frame count to capture
                    mImageLruCache.resize(mRequestedFrameCount);
                }

                // From here on every bitmap from the renderer reaches this job's processBitmap.
                mBitmapObserverHolder.set(this);

                mImageObservable.init(mRequestedFrameCount);

                // allow impl classes to customize the call method
                doCall();

                // block until all the frames have been processed
                Log.d(TAG, "mFrameCountLatch.await,timeout," + mTimeoutMs);
                long start = SystemClock.elapsedRealtime();
                // On timeout the job reports error 6 and returns normally; frames delivered so far
                // stay delivered.
                if (this.mTimeoutMs > 0L)
                {
                    // block for the configured timeout...
                    mTimeoutOccurred = !mFrameCountLatch.await(mTimeoutMs, TimeUnit.MILLISECONDS);
                    if (mTimeoutOccurred)
                    {
                        mImageObservable.notifyOnError(id(), mRequestedTimeUs, 6, null);
                    }
                }
                else
                {
                    mFrameCountLatch.await();
                }
                Log.d(TAG, "after await,elapsed," + (SystemClock.elapsedRealtime() - start));
            }
            finally
            {
                // block callbacks from entering the bitmap processing flow
                if (mExoPlayerController != null)
                {
                    mExoPlayerController.setOnPlayerEventListener(null);
                }
                mBitmapObserverHolder.set(IBitmapObserver.EMPTY);
            }
            return null;
        }

        /**
         * Executes the seek logic for the job... for subclasses
         * 
         * @throws Exception
         */
        protected void doCall() throws Exception
        {
            Log.d(TAG, "base doCall,id/time/mode," + Long.toHexString(id()) + "," + mRequestedTimeUs + "," + mExtractionMode);
            
            // The default flow seeks straight to the requested time and resumes playback.
            seekTo(mRequestedTimeUs);

            mExoPlayerController.resume();
            Log.d(TAG, "exiting doCall,id," + Long.toHexString(id()));
        }
        
        /**
         * Issue a seek. Keep track of the last requested seek
         * 
         * @param timeUs
         */
        protected void seekTo(long timeUs)
        {
            // The controller takes milliseconds and division truncates: 1500999 µs seeks to 1500
            // ms, while mLastSeekToUs keeps the full microsecond value.
            mExoPlayerController.seekTo(timeUs / 1000L);
            mLastSeekToUs = timeUs;
        }
        
        /**
         * after any call to seekTo(), get the time requested of the seek operation.
         * A value of -1 means seekTo() was not called, and 0 means beginning of video.
         * @return
         */
        protected long getLastSeekToUs()
        {
            return mLastSeekToUs;
        }

        @Override
        public void processBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config,
                long timeUs)
        {
            try
            {
                // A canceled job ignores the frame without writing or counting it.
                if (Thread.currentThread().isInterrupted())
                {
                    // just bail
                    return;
                }

                // check the cache for the timeUs ... we may have it already
                ImageLruCache.ImageDescriptor image = mImageLruCache.get(timeUs);
                // A hit reuses the file already written, which may sit in another job's directory
                // since the cache is shared.
                if (image != null)
                {
                    Log.d(TAG, "processBitmap: cache hit,keys/time/desc,"
                            + mImageLruCache.snapshot().keySet().toString() + "," + timeUs + ","
                            + image.toString());

                    postProcessImage(image);

                    return;
                }

                // Does nothing when the directory already exists.
                mJobDir.mkdirs();

                // A frame at 2000000 µs is saved as "2000000.<extension>" in the job directory.
                File file = new File(mJobDir, Long.toString(timeUs) + "." + mOutputFormat.getExtension());

                Log.d(TAG, "processBitmap: writeToDisk," + file.getPath());
                Uri uri = ImageUtil.writeToDisk(bitmap, mOutputFormat, mOutputQuality, file);

                // update stored file/reference
                image = new ImageLruCache.ImageDescriptor(timeUs, uri, width, height);
                mImageLruCache.put(image);

                postProcessImage(image);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Any write or post-processing failure is reported as error 3 with the failing
                // frame's time.
                mErrorId = 3;
                mException = e;

                mImageObservable.notifyOnError(id(), timeUs, mErrorId, mException);

                // guarantee that await unblocks
                unblockFrameCountLatch();
            }
        }

        // method of IPlayerEventListener
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state)
        {
            Log.d(TAG, "pwr/state," + playWhenReady + "," + state);
            if (state == ExoPlayer.STATE_ENDED)
            {
                Log.d(TAG, "ExoPlayer.STATE_ENDED");
                mImageObservable.notifyOnBoundaryEnd(id(), mExoPlayerController.getCurrentPosition());
            }
        }

        // method of IPlayerEventListener
        @Override
        public void onPlayWhenReadyCommitted()
        {
            Log.d(TAG, "onPlayWhenReadyCommitted,pwr," + mExoPlayerController.getPlayWhenReady());
        }

        // method of IPlayerEventListener
        @Override
        public void onPlayerError(ExoPlaybackException error)
        {
            Log.e(TAG, error.toString());
            // Error 3 by default, replaced by 7 when the cause is
            // GraphicsResolutionNotSupportedException; the time is reported as 0 since no single
            // frame is involved.
            mErrorId = 3;

            if (error.getCause() != null &&
                    error.getCause() instanceof GraphicsResolutionNotSupportedException)
            {
                Log.e(TAG, "ERROR_ID_RESOLUTION_NOT_SUPPORTED");
                mErrorId = 7;
            }

            mImageObservable.notifyOnError(id(), 0L, mErrorId, error);

            // guarantee that await unblocks
            unblockFrameCountLatch();
        }

        /**
         * Delivers every frame as it arrives. The renderer is told the count left after this frame
         * before the latch counts down: with 3 outstanding, the renderer gets 2 and the latch
         * drops to 2; the last frame sends 0.
         */
        protected void postProcessImage(ImageLruCache.ImageDescriptor image)
        {
            if (Thread.currentThread().isInterrupted())
            {
                // job was canceled: forget about the processing
                return;
            }
            Log.d(TAG, "base postProcessImage,id/time/latch," + Long.toHexString(id()) + "," + image.timeUs
                    + "," + mFrameCountLatch.getCount());

            notifyOnImage(image);

            resumeRenderer((int) mFrameCountLatch.getCount() - 1, mRequestedTimeUs);

            mFrameCountLatch.countDown();

            Log.d(TAG, "end postProcessImage,id/latch," + Long.toHexString(id()) + "," + mFrameCountLatch.getCount());
        }

        protected void resumeRenderer(int frameCount, long time)
        {
            // Keeps the job's own mode, so only the count and time change.
            updateRendererState(frameCount, time, mExtractionMode);
        }

        protected void pauseRenderer()
        {
            updateRendererState(0, 0, mExtractionMode);
        }
        
        protected void updateRendererState(int count, long time, int mode)
        {
            // state needs to be updated on trackRenderer thread so the states are processed from a single thread
            mExoPlayerController.sendMessageToVideoRenderer(100,
                    new VideoFrameTrackRenderer.ExtractionState(count, time, mode));
        }

        protected void notifyOnImage(ImageLruCache.ImageDescriptor descriptor)
        {
            Log.d(TAG, "mImageObservable.notifyOnImage,id/desc,"
                    + Long.toHexString(id()) + "," + descriptor.toString());
            // Removing the entry means a later bitmap at the same time misses the cache and is
            // written again.
            mImageObservable.notifyOnImage(id(), descriptor.uri,
                    descriptor.outputFormat,
                    descriptor.width, descriptor.height,
                    descriptor.timeUs);

            // remove the entry from the cache
            mImageLruCache.remove(descriptor.timeUs);
        }

        protected void unblockFrameCountLatch()
        {
            Log.i(TAG, "unblockFrameCountLatch: count," + mFrameCountLatch.getCount());
            // unblock the frame count
            while (mFrameCountLatch.getCount() > 0)
            {
                mFrameCountLatch.countDown();
            }
        }
    }

    /**
     * Observes changes to the video size and decoder status
     */
    private class VideoRendererListener implements IVideoSizeListener, IVideoStatusListener
    {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio)
        {
        }

        @Override
        public void onDrawnToSurface(Surface surface)
        {
        }

        /**
         * Invoked when capture drops frames.
         */
        @Override
        public void onDroppedFrames(int count, long elapsed)
        {
        }

        /**
         * Invoked when a {@link android.media.MediaCodec} decoder fails to be instantiated.
         * 
         * @param cause
         * @param decoderName
         * @param mimeType
         * @param initializationDataMediaCodecInfo
         */
        @Override
        public void onDecoderInitializationError(Throwable cause, String decoderName,
            String mimeType, String initializationDataMediaCodecInfo
    )
        {
            Log.e(TAG, "onDecoderInitializationError");
            mErrorId = 7;
            mException = new Exception(cause);

            // The failure belongs to no single job, hence id -1 and time 0.
            mImageObservable.notifyOnError(-1L, 0L, mErrorId, mException);

            // cancel the already-submitted job from the handler thread...
            mEventHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mJobManager.cancelAll();
                }
            });
        }

        @Override
        public void onDecoderInitialized(String decoderBaseName, long millisecondsTotal,
                long decoderInitializationTime)
        {
            // Logging only; a successful decoder start changes no state.
            Log.d(TAG, "onDecoderInitialized,"
                    + (decoderBaseName == null ? "null" : decoderBaseName));
        }

    }
}

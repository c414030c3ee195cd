/*
 * Runs a live stream pipeline: downloaded data goes into a shared buffer pool, a demux (LTP or TS
 * chunks) passes it through demux filters, metadata can go to a consumer, and video plays through
 * one ExoPlayer whose track renderers come from a factory. resume starts the pipeline, and pause
 * and teardown stop it. Setup and shutdown jobs both go to a single-thread executor, so a worker
 * pool's shutdown always runs after the setup that filled it. The ExoPlayer is created only when
 * setSurface receives a non-null surface, so that call must come before resume. The player fields
 * are shared by these calls without locking.
 */
package com.torterex.media.player;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.container.ltp.LtpDemux;
import com.torterex.media.container.ts.TsChunkDemux;
import com.torterex.media.demux.IDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.renderer.IRendererFactory;
import com.torterex.media.util.ByteBufferPool;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Streams LTP data
 */
public class LivePreviewStreamer implements IStreamer {

    /**
     * Builder for streaming
     */
    public static class Builder {

        /**
         * Copied as-is into the streamer by the private constructor; mRenderers is filled only by
         * build.
         */
        private boolean mUseLtp;
        private IDownloader mDownloader;
        private int mMaxDatagramSize;
        private IMetaDataConsumer mMetaDataConsumer;
        private IDemuxFilter[] mDemuxFilters;
        private ByteBufferPool mDownloadBufferPool;
        private List<MediaCodecTrackRenderer> mRenderers;

        /**
         * Defaults are the LTP demux, the default datagram size, EMPTY downloader and consumer,
         * and no demux filters, so SetupTask starts only the downloader. The buffer pool has no
         * default and stays null unless set.
         */
        public Builder() {
            mUseLtp = true;
            mMaxDatagramSize = DEFAULT_LTP_DATAGRAM_SIZE;
            mDownloader = IDownloader.EMPTY;
            mMetaDataConsumer = IMetaDataConsumer.EMPTY;
            mDemuxFilters = new IDemuxFilter[0];
        }

        public Builder setUseLtp(boolean useLtp) {
            mUseLtp = useLtp;
            return this;
        }

        public Builder setDownloader(IDownloader downloader) {
            mDownloader = downloader;
            return this;
        }

        public Builder setMaxDatagramSize(int maxDatagramSize) {
            mMaxDatagramSize = maxDatagramSize;
            return this;
        }

        public Builder setMetaDataConsumer(IMetaDataConsumer metaDataConsumer) {
            mMetaDataConsumer = metaDataConsumer;
            return this;
        }

        public Builder setDownloadBuffers(ByteBufferPool downloadBufferPool) {
            mDownloadBufferPool = downloadBufferPool;
            return this;
        }

        public Builder setDemuxFilters(IDemuxFilter[] demuxFilters) {
            mDemuxFilters = demuxFilters;
            return this;
        }

        /**
         * Asks the factory for the renderers for the given sample sources and hands the builder to
         * the constructor. A renderer's position in this list is the rendererIndex used by
         * setSurface and the track selection calls.
         */
        public LivePreviewStreamer build(final IRendererFactory rendererFactory, final SampleSource[] sampleSources)
                throws InvalidParameterException {
            mRenderers = rendererFactory.getTrackRenderers(Arrays.asList(sampleSources));
            return new LivePreviewStreamer(this);
        }
    }

    private final static String TAG = LivePreviewStreamer.class.getSimpleName();

    /**
     * SetupTask submits at most four tasks (downloader, demux, filter, metadata), so each can get
     * its own thread.
     */
    private static final int THREAD_COUNT = 4;
    /**
     * Bound on metadata payloads waiting between the LTP demux and MetadataTask.
     */
    private static final int CAPACITY_METADATA_QUEUE = 3;

    private static final int DEFAULT_LTP_DATAGRAM_SIZE = 1328;
    private static final int DEFAULT_LTP_PAYLOAD_SIZE = 1316;

    private final boolean mUseLtp;
    private final int mMaxDatagramSize;
    private final IDownloader mDownloader;
    private final IMetaDataConsumer mMetaDataConsumer;
    private final IDemuxFilter[] mDemuxFilters;
    private final ByteBufferPool mDownloadBufferPool;
    private final List<MediaCodecTrackRenderer> mRenderers;

    /**
     * Surfaces keyed by renderer index; pushSurface reads from here, so a surface must be stored
     * before preparePlayer runs.
     */
    private final SparseArray<Surface> mSurfaces;
    /**
     * Last index that received a non-null surface; -1 means none yet, which makes startPipeline
     * throw.
     */
    private int mPreferredRendererIndex = -1;
    private ExoPlayer mExoPlayer;

    private ExecutorService mPipelineExecutor;
    /**
     * True only between a successful startPipeline and the next stopPipeline; resume uses it to
     * skip a second start.
     */
    private boolean mIsPipelineReady;
    /**
     * Set once the player has been prepared with all renderers; only release clears it.
     */
    private boolean mPlayerPrepared;

    /**
     * Stream id recorded by resume and compared by pause.
     */
    private String mOnlyListeningTo = "";

    /**
     * NOTE: Use a SingleThreadExecutor in order to force serialization of job submissions.
     */
    private final ExecutorService mSetupExecutor = Executors.newSingleThreadExecutor();

    private LivePreviewStreamer(Builder builder) {
        mUseLtp = builder.mUseLtp;
        mMaxDatagramSize = builder.mMaxDatagramSize;
        mDownloader = builder.mDownloader;
        mMetaDataConsumer = builder.mMetaDataConsumer;
        mDemuxFilters = builder.mDemuxFilters;
        mDownloadBufferPool = builder.mDownloadBufferPool;
        mRenderers = builder.mRenderers;
        mSurfaces = new SparseArray<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(TAG)
                .append(": hash/ltp/metadata,")
                .append(Integer.toHexString(hashCode()))
                .append(",")
                .append(mUseLtp)
                .append(",")
                .append(mMetaDataConsumer != null ? "true" : "false");

        return sb.toString();
    }

    @Override
    public final void resume(final String onlyListeningTo) {

        // Only the first four characters of the id are logged; a null id logs as null.
        mOnlyListeningTo = onlyListeningTo;
        Log.d(TAG, "resume mOnlyListeningTo " + (mOnlyListeningTo == null ? null
                : mOnlyListeningTo.substring(0, Math.min(4, mOnlyListeningTo.length())))
                + ", pipelineReady: " + mIsPipelineReady);
        // A repeated resume is a no-op until the pipeline is stopped. Without a prior surface,
        // startPipeline throws IllegalStateException here.
        if (!mIsPipelineReady) {
            startPipeline();
        }
    }

    @Override
    public final void pause(final String onlyListeningTo) {
        Log.d(TAG, "pause guid/mOnlyListeningTo," + onlyListeningTo + "," + mOnlyListeningTo);
        // Stops whenever the pipeline is ready, whatever the id. It also stops when the id matches
        // the one given to resume, even if not ready. TextUtils.equals treats two nulls as equal.
        if (mIsPipelineReady || TextUtils.equals(mOnlyListeningTo, onlyListeningTo)) {
            stopPipeline();
        }
    }

    @Override
    public void teardown() {
        Log.d(TAG, "teardown");
        // The shutdown job must be queued before mSetupExecutor.shutdown(). shutdown() still runs
        // jobs already queued but rejects any later submission.
        stopPipeline();
        release();
        mSetupExecutor.shutdown();
    }

    @Override
    public void setSurface(final int rendererIndex, final Surface s) {
        // Indices past the renderer count are ignored with a warning; after release clears the
        // list, every index is ignored.
        if (rendererIndex >= mRenderers.size()) {
            Log.w(TAG, "setSurface: idx >= length, idx: " + rendererIndex + ", renderers size: "
                    + mRenderers.size());
            return;
        }

        if (s != null) {
            // Stored before preparePlayer because pushSurface reads the surface from mSurfaces.
            // The first call creates and prepares the player; later calls only re-send the
            // surface.
            mSurfaces.put(rendererIndex, s);
            mPreferredRendererIndex = rendererIndex;
            preparePlayer(mPreferredRendererIndex);
            // Enables the track again after a null surface disabled it on the prepared player.
            pushTrackSelection(rendererIndex, true);
        } else {
            // We are being told the surface is about to be destroyed, so block
            // the release of the IO until the decoder is no longer using the surface.
            pushNullSurface(rendererIndex);
            // Deselecting the track stops the renderer. This null path needs the player created by
            // an earlier non-null call.
            pushTrackSelection(rendererIndex, false);
        }
    }

    /**
     * Each start builds a new worker pool. SetupTask goes through the serial executor, so it runs
     * after any ShutdownTask queued by an earlier stop.
     */
    private void startPipeline() {
        Log.i(TAG, "startPipeline");

        if (null != mPipelineExecutor) {
            Log.w(TAG, "mPipelineExecutor expected to be null,"
                    + mPipelineExecutor);
        }

        mPipelineExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

        mSetupExecutor.submit(new SetupTask(mPipelineExecutor, mUseLtp,
                mMaxDatagramSize, mDownloadBufferPool, mDownloader,
                mMetaDataConsumer, mDemuxFilters));

        // Need to delay creation of our ExoPlayer until we have at least one
        // surface to stream to.
        if (mPreferredRendererIndex > -1) {
            // Re-sends the preferred surface without blocking. The player is prepared only if this
            // has not happened yet, and playback then starts.
            preparePlayer(mPreferredRendererIndex);
            mExoPlayer.setPlayWhenReady(true);
            mIsPipelineReady = true;
        } else {
            // The pool and the setup already submitted are shut down before the throw.
            stopPipeline();
            mIsPipelineReady = false;
            throw new IllegalStateException(
                    "Must call setSurface() with a valid Surface"
                            + " before startPipeline() is called");
        }
    }

    /**
     * The shutdown job is queued rather than run here, so the caller does not wait for
     * awaitTermination. Clearing the pool reference makes the next start create a new one.
     */
    private void stopPipeline() {
        Log.d(TAG, "stopPipeline: begin");

        if (mPipelineExecutor != null) {
            mSetupExecutor.submit(new ShutdownTask(mPipelineExecutor, mDownloadBufferPool));
        }
        mPipelineExecutor = null;

        // No player exists before the first surface is set.
        if (mExoPlayer != null) {
            // The player is only paused, not released, so a later resume reuses the prepared
            // player.
            mExoPlayer.setPlayWhenReady(false);
        }
        mIsPipelineReady = false;
    }

    /**
     * Called only from teardown. Afterwards the renderer list is empty and no surface is
     * preferred, so the streamer cannot play again.
     */
    private void release() {
        Log.d(TAG, "release");

        if (mExoPlayer != null) {
            // Stop ExoPlayer from blocking the release of the IO
            // pass a null surface.
            pushNullSurface(mPreferredRendererIndex);

            mExoPlayer.setPlayWhenReady(false);
            mExoPlayer.release();
            mExoPlayer = null;
        }

        mSurfaces.clear();
        mRenderers.clear();

        mPlayerPrepared = false;
        mPreferredRendererIndex = -1;
    }

    /**
     * Creates the ExoPlayer lazily, with one slot per renderer and zero minimum buffer and
     * rebuffer times. It then always sends the surface for rendererIndex, and prepares only once.
     */
    private void preparePlayer(final int rendererIndex) {
        Log.d(TAG, "preparePlayer rendererIndex: " + rendererIndex);

        try {
            if (mExoPlayer == null) {
                Log.d(TAG, "preparePlayer creating ExoPlayer");
                mExoPlayer = ExoPlayer.Factory.newInstance(mRenderers.size(), 0, 0);
                mExoPlayer.addListener(mExoPlayerListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "preparePlayer: ", e);
            // Logged, then rethrown unchanged to the caller.
            throw e;
        }

        // must always push the surface
        pushSurface(rendererIndex, false);

        // On first preparation, every renderer selects track 0 before prepare receives all
        // renderers in list order. The flag stops later surface changes from preparing again.
        if (!mPlayerPrepared) {
            final int renderCount = mRenderers.size();
            for (int trackIndex = 0; trackIndex < renderCount; ++trackIndex) {
                pushTrackSelection(trackIndex, true);
            }

            mExoPlayer.prepare(mRenderers.toArray(new TrackRenderer[renderCount]));
            mPlayerPrepared = true;
        }
    }

    /**
     * The blocking send returns only after the renderer has taken the null surface.
     */
    private void pushNullSurface(final int rendererIndex) {
        final TrackRenderer r = mRenderers.get(rendererIndex);
        mExoPlayer.blockingSendMessage(r, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
    }

    /**
     * With blocking false, the surface for the index must already be in mSurfaces, since its
     * hashCode is logged. preparePlayer is the only caller and always passes false.
     */
    private void pushSurface(int rendererIndex, boolean blocking) {
        final TrackRenderer r = mRenderers.get(rendererIndex);
        final Surface s = mSurfaces.get(rendererIndex);

        if (blocking) {
            Log.d(TAG, "pushSurface: blockingSendMessage");
            mExoPlayer.blockingSendMessage(r, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, s);
        } else {
            Log.d(TAG,
                    "pushSurface: sendMessage surface 0x" + Integer.toHexString(s.hashCode()));
            mExoPlayer.sendMessage(r, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, s);
        }
    }

    private void pushTrackSelection(int rendererIndex, boolean enabled) {
        // Track 0 enables the renderer's first track; -1 disables the renderer.
        mExoPlayer.setSelectedTrack(rendererIndex, enabled ? 0 : -1);
    }

    /**
     * Only errors are acted on, by logging them; state changes are ignored.
     */
    private ExoPlayer.Listener mExoPlayerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "Playback failed", error);
        }

        @Override
        public void onPlayWhenReadyCommitted() {
        }
    };

    /**
     * Runs on the single-thread setup executor and only submits pipeline tasks to the worker pool.
     * It holds the configuration captured when startPipeline created it.
     */
    private static class SetupTask implements Callable<Void> {
        private final ExecutorService mPipelineExecutor;
        private final boolean mUseLtp;
        private final int mMaxDatagramSize;
        private final ByteBufferPool mBufferPool;
        private final IDownloader mDownloader;
        private final IMetaDataConsumer mMetaDataConsumer;
        private final IDemuxFilter[] mDemuxFilters;

        private SetupTask(final ExecutorService pipelineExecutor,
                final boolean useLtp,
                final int maxDatagramSize,
                final ByteBufferPool bufferPool,
                final IDownloader downloader,
                final IMetaDataConsumer metaDataConsumer,
                final IDemuxFilter[] demuxFilters) {

            mPipelineExecutor = pipelineExecutor;
            mUseLtp = useLtp;
            mMaxDatagramSize = maxDatagramSize;
            mBufferPool = bufferPool;
            mDownloader = downloader;
            mMetaDataConsumer = metaDataConsumer;
            mDemuxFilters = demuxFilters;
        }

        @Override
        public Void call() throws Exception {
            Log.d(TAG, "SetupTask start");
            // The downloader is started even when there are no demux filters.
            mPipelineExecutor.submit(new DownloaderTask(mDownloader, mBufferPool));

            // Without filters, no demux, filter or metadata task is started.
            if (mDemuxFilters.length > 0) {
                // A queue is created only when a consumer exists. Only the LtpDemux constructor
                // receives it.
                BlockingQueue<byte[]> metaDataQueue = (null == mMetaDataConsumer)
                        ? null : new ArrayBlockingQueue<byte[]>(CAPACITY_METADATA_QUEUE);

                IDemux demux = createDemux(mDemuxFilters, metaDataQueue);
                mPipelineExecutor.submit(new DemuxTask(demux, mBufferPool));
                mPipelineExecutor.submit(new DemuxFilterTask(mDemuxFilters));
                if (null != mMetaDataConsumer) {
                    mPipelineExecutor.submit(new MetadataTask(metaDataQueue, mMetaDataConsumer));
                }
            }

            return null;
        }

        private IDemux createDemux(IDemuxFilter[] filters, BlockingQueue<byte[]> metaDataQueue) {
            // mUseLtp chooses between LtpDemux, which takes the datagram size and metadata queue,
            // and TsChunkDemux, which takes only the filters.
            return mUseLtp
                    ? new LtpDemux(mMaxDatagramSize, filters, metaDataQueue)
                    : new TsChunkDemux(filters);
        }
    }

    private static class ShutdownTask implements Callable<Void> {
        private final ExecutorService mPipelineExecutor;
        private final ByteBufferPool mBufferPool;

        private ShutdownTask(final ExecutorService pipelineExecutor, final ByteBufferPool buffers) {
            mPipelineExecutor = pipelineExecutor;
            mBufferPool = buffers;
        }

        /**
         * Interrupts the pool's tasks and then waits with no practical time limit. The buffer pool
         * is reset in finally, so the reset happens after workers stop or when the wait is
         * interrupted.
         */
        @Override
        public Void call() throws Exception {
            Log.d(TAG, "ShutdownTask start");
            mPipelineExecutor.shutdownNow();
            try {
                mPipelineExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Do nothing
            } finally {
                mBufferPool.reset();
            }

            return null;
        }
    }
}

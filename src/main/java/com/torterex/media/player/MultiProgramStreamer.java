/*
 * Runs the same download, demux, filter and metadata pipeline on a worker pool, but drives an
 * array of supplied ExoPlayerController instances, one per tile, instead of owning a player.
 * Surfaces given to setSurface are kept per tile and re-applied to the controllers on every start.
 * Setup and shutdown jobs go through a single-thread executor, so a pool's shutdown runs after its
 * setup. teardown pauses, releases and nulls every controller.
 */
package com.torterex.media.player;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.torterex.media.container.ltp.LtpDemux;
import com.torterex.media.container.ts.TsChunkDemux;
import com.torterex.media.demux.IDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.util.ByteBufferPool;

import java.security.InvalidParameterException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Streams LTP data
 */
@Deprecated
public class MultiProgramStreamer implements IStreamer {

    /**
     * Builder for streaming
     */
    public static class Builder {

        /**
         * Copied as-is by the private constructor.
         */
        private boolean mUseLtp;
        private IDownloader mDownloader;
        private int mMaxDatagramSize;
        private IMetaDataConsumer mMetaDataConsumer;
        private IDemuxFilter[] mDemuxFilters;
        private ExoPlayerController[] mPlayers;
        private ByteBufferPool mDownloadBufferPool;

        /**
         * The metadata consumer and buffer pool stay null unless set. The player array starts
         * empty, which gives zero surface slots.
         */
        public Builder() {
            mUseLtp = true;
            mDownloader = IDownloader.EMPTY;
            mMaxDatagramSize = DEFAULT_LTP_DATAGRAM_SIZE;
            mDemuxFilters = new IDemuxFilter[0];
            mPlayers = new ExoPlayerController[0];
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

        /**
         * Accepts the listeners and ignores them.
         */
        @Deprecated
        public Builder setVideoStatusListeners(IVideoStatusListener[] videoStatusListener) {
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

        public Builder setPlayers(final ExoPlayerController[] players) {
            mPlayers = players;
            return this;
        }

        /**
         * No checks are made here; the builder is passed straight to the constructor.
         */
        public MultiProgramStreamer build() throws InvalidParameterException {
            return new MultiProgramStreamer(this);
        }
    }

    private final static String TAG = MultiProgramStreamer.class.getSimpleName();

    private static final int THREAD_COUNT = 4;
    private static final int CAPACITY_METADATA_QUEUE = 3;

    private static final int DEFAULT_LTP_DATAGRAM_SIZE = 1328;
    private static final int DEFAULT_LTP_PAYLOAD_SIZE = 1316;

    private final boolean mUseLtp;
    private final IDownloader mDownloader;
    private final int mMaxDatagramSize;
    private final IMetaDataConsumer mMetaDataConsumer;
    private final IDemuxFilter[] mDemuxFilters;
    private final ExoPlayerController[] mPlayers;
    private final ByteBufferPool mDownloadBufferPool;
    /**
     * One slot per controller, sized from mPlayers at construction, with matching indices.
     */
    private final Surface[] mSurfaces;

    private ExecutorService mWorkerExecutor;
    /**
     * True from startPipeline until stopPipeline; resume uses it to avoid a second start.
     */
    private boolean mIsPipelineReady;

    /**
     * Stream id recorded by resume and compared by pause.
     */
    private String mOnlyListeningTo = "";

    /**
     * NOTE: Use a SingleThreadExecutor in order to force serialization of job submissions.
     */
    private final ExecutorService mSetupExecutor = Executors.newSingleThreadExecutor();

    private MultiProgramStreamer(Builder builder) {

        mUseLtp = builder.mUseLtp;
        mMaxDatagramSize = builder.mMaxDatagramSize;
        mDownloader = builder.mDownloader;
        mMetaDataConsumer = builder.mMetaDataConsumer;
        mDemuxFilters = builder.mDemuxFilters;
        mPlayers = builder.mPlayers;
        mDownloadBufferPool = builder.mDownloadBufferPool;
        mSurfaces = new Surface[mPlayers.length];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(TAG)
                .append(": hash/ltp/bufsize/bufthresh/slices/metadata/numouts,")
                .append(Integer.toHexString(hashCode()))
                .append(",")
                .append(mUseLtp)
                .append(",")
                .append(mMetaDataConsumer != null ? "true" : "false")
                .append(",")
                .append(mPlayers.length);

        return sb.toString();
    }

    @Override
    public final void resume(final String onlyListeningTo) {

        mOnlyListeningTo = onlyListeningTo;
        // Only the first four characters of the id are logged.
        Log.d(TAG, "resume mOnlyListeningTo " + (mOnlyListeningTo == null ? null
                : mOnlyListeningTo.substring(0, Math.min(4, mOnlyListeningTo.length()))));
        // A repeated resume does nothing until the pipeline is stopped.
        if (!mIsPipelineReady) {
            startPipeline();
        }
    }

    @Override
    public final void pause(final String onlyListeningTo) {
        Log.d(TAG, "pause guid/mOnlyListeningTo," + onlyListeningTo + "," + mOnlyListeningTo);
        // Stops only when the id matches the one passed to resume, where two nulls count as equal.
        // A different id leaves the pipeline running.
        if (TextUtils.equals(mOnlyListeningTo, onlyListeningTo)) {
            stopPipeline();
        }
    }

    @Override
    public void teardown() {
        Log.d(TAG, "teardown");
        // The shutdown job must be queued before mSetupExecutor.shutdown(), which still runs
        // queued jobs but rejects later ones.
        stopPipeline();
        releasePlayers();
        mSetupExecutor.shutdown();
    }

    @Override
    public void setSurface(final int viewedCamIndex, final Surface s) {
        // Indices past the slot count are ignored with a warning.
        if (viewedCamIndex >= mSurfaces.length) {
            Log.w(TAG, "setSurface: idx >= length,"
                    + s +  "," + mSurfaces.length);
            return;
        }

        // The surface is stored even when the controller is already released, and a null surface
        // is forwarded unchanged.
        mSurfaces[viewedCamIndex] = s;
        final ExoPlayerController player = mPlayers[viewedCamIndex];
        if (player != null) {
            player.setSurface(s);
        }
    }

    /**
     * Builds a new worker pool and queues its setup behind any pending shutdown on the serial
     * executor.
     */
    private void startPipeline() {
        Log.i(TAG, "startPipeline");

        if (null != mWorkerExecutor) {
            Log.w(TAG, "mWorkerExecutor expected to be null,"
                    + mWorkerExecutor);
        }

        mWorkerExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

        mSetupExecutor.submit(new SetupTask(mWorkerExecutor, mUseLtp,
                mMaxDatagramSize, mDownloadBufferPool, mDownloader,
                mMetaDataConsumer, mDemuxFilters));

        if (mPlayers.length > 0) {
            // All stored surfaces are applied before any controller is prepared. Tiles without a
            // surface are still prepared and resumed.
            for (int tileIndex = 0; tileIndex < mPlayers.length; ++tileIndex) {
                if (mSurfaces[tileIndex] != null) {
                    mPlayers[tileIndex].setSurface(mSurfaces[tileIndex]);
                }
            }

            // These loops do not skip null entries, so they need controllers that releasePlayers
            // has not cleared.
            for (int tileIndex = 0; tileIndex < mPlayers.length; ++tileIndex) {
                mPlayers[tileIndex].prepare();
                mPlayers[tileIndex].resume();
            }
        }

        // Set even when there are no controllers, in which case only the worker tasks run.
        mIsPipelineReady = true;
    }

    private void stopPipeline() {
        Log.d(TAG, "stopPipeline: begin");

        if (mWorkerExecutor != null) {
            // Queued rather than run inline, so the caller does not wait for the pool to
            // terminate.
            mSetupExecutor.submit(new ShutdownTask(mWorkerExecutor, mDownloadBufferPool));
        }
        mWorkerExecutor = null;

        // Controllers are only paused, so the next start can prepare and resume them again.
        for (int i = 0; i < mPlayers.length; i++) {
            if (mPlayers[i] != null) {
                mPlayers[i].pause();
            }
        }

        mIsPipelineReady = false;
    }

    /**
     * Pauses before release. Nulling each entry means later setSurface calls only store the
     * surface.
     */
    private void releasePlayers() {
        Log.d(TAG, "releasePlayers");
        for (int tileIndex = 0; tileIndex < mPlayers.length; ++tileIndex) {
            if (mPlayers[tileIndex] != null) {
                mPlayers[tileIndex].pause();
                mPlayers[tileIndex].release();
                mPlayers[tileIndex] = null;
            }
        }
    }

    /**
     * Runs on the setup executor and only submits tasks to the worker pool, using the
     * configuration captured at start.
     */
    private static class SetupTask implements Callable<Void> {
        private final ExecutorService mWorkerExecutor;
        private final boolean mUseLtp;
        private final int mMaxDatagramSize;
        private final ByteBufferPool mBufferPool;
        private final IDownloader mDownloader;
        private final IMetaDataConsumer mMetaDataConsumer;
        private final IDemuxFilter[] mDemuxFilters;

        private SetupTask(final ExecutorService workerExecutor,
                          final boolean useLtp,
                          final int maxDatagramSize,
                          final ByteBufferPool bufferPool,
                          final IDownloader downloader,
                          final IMetaDataConsumer metaDataConsumer,
                          final IDemuxFilter[] demuxFilters) {

            mWorkerExecutor = workerExecutor;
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
            // The downloader runs even with no demux filters.
            mWorkerExecutor.submit(new DownloaderTask(mDownloader, mBufferPool));

            // Without filters, no demux, filter or metadata task starts. A queue exists only when
            // a consumer is set.
            if (mDemuxFilters.length > 0) {
                BlockingQueue<byte[]> metaDataQueue = (null == mMetaDataConsumer)
                        ? null : new ArrayBlockingQueue<byte[]>(CAPACITY_METADATA_QUEUE);

                IDemux demux = createDemux(mDemuxFilters, metaDataQueue);
                mWorkerExecutor.submit(new DemuxTask(demux, mBufferPool));
                mWorkerExecutor.submit(new DemuxFilterTask(mDemuxFilters));
                if (null != mMetaDataConsumer) {
                    mWorkerExecutor.submit(new MetadataTask(metaDataQueue, mMetaDataConsumer));
                }
            }

            return null;
        }

        private IDemux createDemux(IDemuxFilter[] demuxFilters, BlockingQueue<byte[]> metaDataQueue) {
            // Only LtpDemux receives the datagram size and metadata queue; TsChunkDemux takes just
            // the filters.
            return mUseLtp
                    ? new LtpDemux(mMaxDatagramSize, demuxFilters, metaDataQueue)
                    : new TsChunkDemux(demuxFilters);
        }
    }

    private static class ShutdownTask implements Callable<Void> {
        private final ExecutorService mExecutorToShutdown;
        private final ByteBufferPool mBufferPool;

        private ShutdownTask(final ExecutorService workerExecutor, final ByteBufferPool buffers) {
            mExecutorToShutdown = workerExecutor;
            mBufferPool = buffers;
        }

        @Override
        public Void call() throws Exception {
            Log.d(TAG, "ShutdownTask start");
            mExecutorToShutdown.shutdownNow();
            try {
                mExecutorToShutdown.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Do nothing
            } finally {
                mBufferPool.reset();
            }

            return null;
        }
    }
}

/*
 * Builds a live-stream chain once, in the private constructor: a network downloader, optionally
 * wrapped to also write to a file, a pool of fixed-size download buffers, one PreviewSampleSource
 * and DemuxFilter per video PID, and a final pass-through filter that hands raw transport-stream
 * buffers to a listener. Every filter reads the same pool through its own read-only view and
 * shares one array of reference-counted descriptors, each created with the total filter count and
 * a releaser bound to the pool. The getters expose the assembled parts. One deprecated
 * ExoPlayerController per PID is also built around each sample source.
 */
package com.torterex.wsdk.streaming;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.SampleSource;
import com.torterex.media.demux.DemuxFilter;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.demux.PassThroughDemuxFilter;
import com.torterex.media.loader.PreviewSampleSource;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.IBufferListener;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.BufferPoolBufferReleaser;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.wsdk.domain.streaming.downloader.DownloaderFactory;
import com.torterex.wsdk.domain.streaming.downloader.StreamToFileDownloader;
import com.torterex.wsdk.internal.GpConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class StreamerPipeline {

    private static final String TAG = StreamerPipeline.class.getSimpleName();

    private final IDownloader mDownloader;
    private final IDemuxFilter[] mDemuxFilters;
    private final ByteBufferPool mDownloadBufferPool;
    private final SampleSource[] mSampleSources;

    public IDownloader getDownloader() {
        return mDownloader;
    }

    public IDemuxFilter[] getDemuxFilters() {
        return mDemuxFilters;
    }

    public ByteBufferPool getDownloadBufferPool() {
        return mDownloadBufferPool;
    }

    public SampleSource[] getSampleSources() {
        return mSampleSources;
    }

    /**
     * Holds one controller per video PID, in PID order, each wrapping the sample source at the
     * same index.
     */
    @Deprecated
    private final ExoPlayerController[] mPlayers;

    @Deprecated
    public ExoPlayerController[] getPlayers() {
        return mPlayers;
    }

    private StreamerPipeline(Builder builder) {
        super();

        // Rounds the requested stream buffer down to whole datagrams, e.g. 131072 with 1400-byte
        // datagrams gives 93 × 1400 = 130200; a datagram size of 0 throws ArithmeticException.
        int maxDownloadBufferSize = (
                builder.mDownloadStreamBufferSize
                / builder.mMaxLtpDatagramSize) * builder.mMaxLtpDatagramSize;
        Log.d(TAG, "maxdgsize/dlbufsize," + builder.mMaxLtpDatagramSize + "," + maxDownloadBufferSize);

        // The downloader is told the transport choice, the target address and the playback-ready
        // listener; the address is null unless setIpAddress was called.
        final IDownloader internalDownoader = DownloaderFactory.createNetworkDownloader(
                builder.mUseLtp, builder.mIpAddress, builder.mPlaybackReadyListener);

        // With a destination file, the network downloader is wrapped so the stream also goes to
        // that file; otherwise it is used directly.
        if (builder.mStreamToFileDestination != null) {
            mDownloader = new StreamToFileDownloader(internalDownoader, builder.mStreamToFileDestination);
        } else {
            mDownloader = internalDownoader;
        }

        final int bufferCount = builder.mSampleSourceOutputBufferCount;

        // The pool holds bufferCount buffers of the rounded size, and the same count and size are
        // handed to every sample source below.
        mDownloadBufferPool = new ByteBufferPool.Builder()
                .setBufferSize(maxDownloadBufferSize)
                .setBufferCount(bufferCount)
                .build();
        // Read right after the pool is built, so it is the number of buffers available and sets
        // how many descriptors exist.
        final int downloadBufferCount    = mDownloadBufferPool.getEmptyCount();

        Log.d(TAG, "videoPids," + Arrays.toString(builder.mVideoPids));

        // Two PIDs give three filters; with no PIDs only the pass-through filter is built.
        final int demuxFilterCount = builder.mVideoPids.length + 1; // one extra for the pass-through filter
        Log.d(TAG, "demuxFilterCount," + (demuxFilterCount));

        RefCountedBufferDescriptor[] descriptors =
                new RefCountedBufferDescriptor[downloadBufferCount];
        BufferPoolBufferReleaser releaser = new BufferPoolBufferReleaser(mDownloadBufferPool);
        // One descriptor per pool buffer, numbered by position, all sharing the same releaser and
        // filter count.
        for (int index = 0; index < descriptors.length; index++) {
            descriptors[index] = new RefCountedBufferDescriptor(
                    index, demuxFilterCount, releaser);
        }

        final List<IDemuxFilter> demuxFilters = new LinkedList<>();
        final List<SampleSource> sampleSources = new LinkedList<>();
        final List<ExoPlayerController> players = new LinkedList<>();
        // mVideoSizeListeners must hold at least one entry per PID; the default array has one, so
        // a second PID without setVideoSizeListeners throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < builder.mVideoPids.length; index++) {
            int videoPid = builder.mVideoPids[index];

            // Read again from GpConfiguration on each pass, so every sample source gets the
            // current setting.
            boolean isMultipleVclSlicesEnabled = GpConfiguration.getInstance().isPreviewStreamMultipleVclSlicesEnabled();
            PreviewSampleSource.Builder sampleSourceBuilder = new PreviewSampleSource.Builder(
                    mDownloadBufferPool.asReadOnlyBuffers(),
                    bufferCount,
                    maxDownloadBufferSize,
                    builder.mBufferingThresholdUs);
            sampleSourceBuilder.setMultipleVclSlicesEnabled(isMultipleVclSlicesEnabled);

            final PreviewSampleSource sampleSource = sampleSourceBuilder.build();

            sampleSources.add(sampleSource);

            players.add(new ExoPlayerController(
                    sampleSource,
                    builder.mVideoSizeListeners[index],
                    null,
                    builder.mVideoRendererFactory,
                    builder.mHandler));

            // Each DemuxFilter gets its PID, the sample source it feeds, a read-only view of the
            // pool and the shared descriptors.
            demuxFilters.add(new DemuxFilter(videoPid,
                    sampleSource,
                    mDownloadBufferPool.asReadOnlyBuffers(),
                    descriptors));
        }

        // Added last, so it is always the final element of mDemuxFilters; it alone receives the
        // transport-stream listener.
        demuxFilters.add(new PassThroughDemuxFilter(
                mDownloadBufferPool.asReadOnlyBuffers(),
                descriptors, builder.mTsBufferListener));

        mDemuxFilters = demuxFilters
                .toArray(new IDemuxFilter[demuxFilters.size()]);
        // The array is created as PreviewSampleSource[] but kept as SampleSource[].
        mSampleSources = sampleSources
                .toArray(new PreviewSampleSource[sampleSources.size()]);
        mPlayers = players.toArray(new ExoPlayerController[0]);

        Log.d(TAG, "demuxFilters," + mDemuxFilters.length);
        Log.d(TAG, "download bufsize: "
                + mDownloadBufferPool.getBufferSize()
                + ", bufcount: "
                + bufferCount);
    }

    /**
     * Fields not set fall back to: LTP off, address, handler and file destination null, no PIDs, a
     * 131072-byte stream buffer and 16 output buffers.
     */
    public static class Builder {

        private String mIpAddress;
        private boolean mUseLtp;
        private long mBufferingThresholdUs;
        private Handler mHandler;
        private int[] mVideoPids;
        private int mMaxLtpDatagramSize;
        private int mDownloadStreamBufferSize = 131072;
        private File mStreamToFileDestination;

        /**
         * Null listeners are swapped for EMPTY here and in the other listener setters, so the
         * constructor never has to check them for null.
         */
        private OnPlaybackReadyListener mPlaybackReadyListener = OnPlaybackReadyListener.EMPTY;

        public Builder setUseLtp(boolean useLtp) {
            mUseLtp = useLtp;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            mIpAddress = ipAddress;
            return this;
        }

        public Builder setMaxLtpDatagramSize(int maxLtpDatagramSize) {
            mMaxLtpDatagramSize = maxLtpDatagramSize;
            return this;
        }

        public Builder setHandler(Handler handler) {
            mHandler = handler;
            return this;
        }

        public Builder setVideoPids(int... videoPids) {
            mVideoPids = videoPids;
            return this;
        }

        public Builder setPlaybackReadyListener(OnPlaybackReadyListener playbackReadyListener) {
            mPlaybackReadyListener = (playbackReadyListener == null)
                    ? OnPlaybackReadyListener.EMPTY
                    : playbackReadyListener;
            return this;
        }

        @Deprecated
        public Builder setVideoSizeListeners(IVideoSizeListener... videoSizeListeners) {
            mVideoSizeListeners = videoSizeListeners;
            return this;
        }

        public Builder setBufferingThresholdUs(long bufferingThresholdUs) {
            mBufferingThresholdUs = bufferingThresholdUs;
            return this;
        }

        public Builder setTransportStreamListener(IBufferListener tsListener) {
            mTsBufferListener = tsListener == null
                    ? IBufferListener.EMPTY
                    : tsListener;
            return this;
        }

        @Deprecated
        public Builder setVideoRendererFactory(IVideoRendererFactory videoRendererFactory) {
            mVideoRendererFactory = videoRendererFactory == null
                    ? IVideoRendererFactory.EMPTY
                    : videoRendererFactory;
            return this;
        }

        public Builder setStreamToFileDestination(File streamToFileDestination) {
            mStreamToFileDestination = streamToFileDestination;
            return this;
        }

        /**
         * Only an upper bound; the constructor rounds it down to a multiple of the datagram size.
         */
        public Builder setDownloadStreamBufferSize(int downloadStreamBufferSize) {
            mDownloadStreamBufferSize = downloadStreamBufferSize;
            return this;
        }

        private IVideoSizeListener[] mVideoSizeListeners;
        private IBufferListener mTsBufferListener;
        @Deprecated
        private IVideoRendererFactory mVideoRendererFactory;
        private int mSampleSourceOutputBufferCount;

        public Builder() {
            super();

            // Seeded from GpConfiguration; setMaxLtpDatagramSize overrides it.
            mMaxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
            mVideoPids = new int[0];
            mVideoSizeListeners = new IVideoSizeListener[1];
            mVideoSizeListeners[0] = IVideoSizeListener.EMPTY;
            mSampleSourceOutputBufferCount = 16;
            mTsBufferListener = IBufferListener.EMPTY;
            mVideoRendererFactory = IVideoRendererFactory.EMPTY;
        }

        /**
         * Sets both the pool's buffer count and the count given to each sample source.
         */
        public Builder setSampleSourceOutputBufferCount(int sampleSourceOutputBufferCount) {
            mSampleSourceOutputBufferCount = sampleSourceOutputBufferCount;
            return this;
        }

        public StreamerPipeline build() {
            return new StreamerPipeline(this);
        }
    }
}

/*
 * Builds an ExoPlayer renderer set holding one custom video renderer, fed by an MP4-only extractor
 * reading the URI. When that renderer reports it is prepared, the builder reads the video track's
 * sample table out of the extractor it kept and passes it, with the media format, to the caller's
 * listener. buildRenderers must run before setFrameTimeUs or onTrackRendererPrepared, since both
 * use fields only it assigns.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * A {@link DemoPlayer.RendererBuilder} for playback of single videos.
 */
public class FrameExtractorRendererBuilder
        implements DemoPlayer.RendererBuilder, VideoFrameTrackRenderer.TrackRendererPreparedListener {

    /**
     * Each allocator segment is 64 KiB, and the sample source's total buffer is this size times
     * BUFFER_SEGMENT_COUNT.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256; // would be 16MB

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final VideoPreparedListener videoPreparedListener;

    /**
     * Kept after buildRenderers so onTrackRendererPrepared can read the sample table this
     * extractor built while parsing.
     */
    private Mp4Extractor mp4Extractor;
    /**
     * Null until buildRenderers runs, so setFrameTimeUs throws a NullPointerException if called
     * first.
     */
    private VideoFrameTrackRenderer videoRenderer;

    public interface VideoPreparedListener {
        void onVideoPrepared(Mp4TrackSampleTable mp4TrackSampleTable, MediaFormat mediaFormat);
    }

    public FrameExtractorRendererBuilder(Context context, String userAgent, Uri uri, VideoPreparedListener videoPreparedListener) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.videoPreparedListener = videoPreparedListener;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        mp4Extractor = new Mp4Extractor();
        // The extractor array holds only the MP4 extractor, so no other container format is tried
        // for this URI.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                uri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE,
                new Extractor[]{mp4Extractor});

        // The player serves as the renderer's event listener, with events posted on its main
        // handler, and this builder gets the prepared callback.
        videoRenderer = new VideoFrameTrackRenderer(
                context, sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, player.getMainHandler(), player, 50, this);

        // Only the video slot is filled; every other renderer slot stays null.
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        renderers[DemoPlayer.TYPE_VIDEO] = videoRenderer;

        player.onRenderers(renderers, bandwidthMeter);
    }

    /**
     * Forwards the target frame time to the video renderer.
     */
    public void setFrameTimeUs(long frameTimeUs) {
        videoRenderer.setFrameTimeUs(frameTimeUs);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onTrackRendererPrepared(MediaFormat mediaFormat) {
        // Checked exceptions from reading the extractor, and any failure in the listener, are
        // rethrown unchecked, so preparation fails loudly instead of going on without a sample
        // table.
        try {
            Mp4ExtractorReflector extractorReflector = new Mp4ExtractorReflector(mp4Extractor);
            Mp4TrackSampleTable sampleTable = extractorReflector.getVideoSampleTable();
            videoPreparedListener.onVideoPrepared(sampleTable, mediaFormat);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

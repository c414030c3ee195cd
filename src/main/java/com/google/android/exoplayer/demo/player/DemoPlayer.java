package com.google.android.exoplayer.demo.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * A player whose renderers a RendererBuilder builds. It owns the ExoPlayer, hands the video
 * renderer its surface, and is the video renderer's event listener. Its handler is bound to the
 * thread that creates it.
 */
public class DemoPlayer implements MediaCodecVideoTrackRenderer.EventListener {

    private static final String TAG = "DemoPlayer";

    /**
     * Renderer slots: video, audio, text and metadata.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;

    /**
     * Builds a player's renderers and hands them back through onRenderers.
     */
    public interface RendererBuilder {

        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final Handler mMainHandler;

    private TrackRenderer mVideoRenderer;
    private Surface mSurface;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        mMainHandler = new Handler();
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        pushSurface(false);
    }

    /**
     * Returns once the video renderer no longer draws onto the surface.
     */
    public void blockingClearSurface() {
        mSurface = null;
        pushSurface(true);
    }

    public void prepare() {
        mVideoRenderer = null;
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the builder with one renderer per slot (null for an empty slot). The bandwidth
     * meter is not needed: this player does not pick stream qualities.
     */
    void onRenderers(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        mVideoRenderer = renderers[TYPE_VIDEO];
        pushSurface(false);
        mPlayer.prepare(renderers);
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public void release() {
        mRendererBuilder.cancel();
        mSurface = null;
        mPlayer.release();
    }

    private void pushSurface(boolean blockForSurfacePush) {
        if (mVideoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            mPlayer.blockingSendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        } else {
            mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Log.d(TAG, "onDroppedFrames," + count + "," + elapsed);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged," + width + "x" + height);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Log.e(TAG, "onDecoderInitializationError", e);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        Log.e(TAG, "onCryptoError", e);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Log.d(TAG, "onDecoderInitialized," + decoderName);
    }
}

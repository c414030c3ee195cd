/*
 * Factory for live preview that wraps the first sample source in a single GpStreamingVideoRenderer
 * with no external clock. The player's video events arrive through one shared listener field,
 * which logs each event and forwards it to the size or status listener given at construction.
 * Events are delivered on the handler the factory holds.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewVideoRendererFactory implements IRendererFactory {

    private static final String TAG = LivePreviewVideoRendererFactory.class.getSimpleName();
    private final Context mContext;
    private final Handler mEventHandler;
    private final IVideoSizeListener mVideoSizeListener;
    private final IVideoStatusListener mVideoStatusListener;

    /**
     * One instance is shared by every renderer this factory creates. Both listeners are
     * dereferenced directly, so they must be non-null by the time events fire.
     */
    private MediaCodecVideoTrackRenderer.EventListener mEventListener = new MediaCodecVideoTrackRenderer.EventListener() {

        @Override
        public void onDroppedFrames(int count, long elapsed) {
            Log.d(TAG, "onDroppedFrames count: " + count + ", elapsed: " + elapsed);
            mVideoStatusListener.onDroppedFrames(count, elapsed);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
            Log.d(TAG, "onVideoSizeChanged w: " + width + ", h: " + height + ", rotDeg: "
                    + unappliedRotationDegrees + ", ratio: " + pixelWidthHeightRatio);
            mVideoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
                    pixelWidthHeightRatio);
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
            // Logs the surface's hash code in hex so different surfaces can be told apart in the
            // log.
            Log.d(TAG, "onDrawnToSurface surface 0x" + Integer.toHexString(surface.hashCode()));
            mVideoStatusListener.onDrawnToSurface(surface);
        }

        // Crypto errors are ignored and are not forwarded.
        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {
        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
            Log.d(TAG, "onDecoderInitializationError ", e);
            // Unpacks the exception into its cause, message, decoder name and diagnostic info
            // before forwarding them.
            mVideoStatusListener.onDecoderInitializationError(e.getCause(), e.getMessage(),
                    e.decoderName, e.diagnosticInfo);
        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsed, long elapsedSinceIO) {
            Log.d(TAG, "onDecoderInitialized decoder: " + decoderName + ", elapsedMsec: " + elapsed + ", initDurMsec: " + elapsedSinceIO);
            mVideoStatusListener.onDecoderInitialized(decoderName, elapsed, elapsedSinceIO);
        }
    };

    public LivePreviewVideoRendererFactory(Context context, IVideoSizeListener resizeListener,
            IVideoStatusListener statusListener) {
        // new Handler() binds to the calling thread's Looper, so this constructor needs a thread
        // with a Looper, and the events are delivered on that thread.
        this(context, new Handler(), resizeListener, statusListener);
    }

    /**
     * Package-private, so the handler can be supplied directly instead of being created from the
     * current thread.
     */
    LivePreviewVideoRendererFactory(Context context, Handler eventHandler,
            IVideoSizeListener resizeListener, IVideoStatusListener statusListener) {
        mContext = context;
        mEventHandler = eventHandler;
        mVideoSizeListener = resizeListener;
        mVideoStatusListener = statusListener;
    }

    @Override
    public List<MediaCodecTrackRenderer> getTrackRenderers(List<SampleSource> sampleSources) {
        List<MediaCodecTrackRenderer> trackRenderers = new ArrayList<MediaCodecTrackRenderer>();
        trackRenderers.add(new GpStreamingVideoRenderer(mContext,
                sampleSources.get(0), mEventListener, mEventHandler));

        return trackRenderers;
    }

}

package com.torterex.wsdk.preview;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;

import com.torterex.media.player.contract.IStreamer;

/**
 * Caches the {@link SurfaceTexture}, {@link Surface}, and {@link IStreamer} objects
 * used for live preview.
 * </p>
 * Static declarations allow the preview elements to stay cached as long as the service
 * is not released through {@link #release()}, which also stops the service.
 */
public class LivePreviewServiceCache extends Service {
    /**
     * The cached objects are static so they outlive any single service instance. Only the binder
     * is per instance.
     */
    private static final String TAG = LivePreviewServiceCache.class.getSimpleName();
    private final IBinder mBinder = new LocalBinder();
    private static Surface sSurface;
    private static SurfaceTexture sSurfaceTexture;
    private static IStreamer sStreamer = IStreamer.EMPTY;
    private static boolean sPreviewIsStarted;

    void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Setting the same texture again does nothing, so it is not released while in use. Passing
        // null releases the old one and clears the cache.
        if (sSurfaceTexture != surfaceTexture) {
            if (sSurfaceTexture != null) {
                sSurfaceTexture.release();
            }
            sSurfaceTexture = surfaceTexture;
        }
    }

    void setSurface(Surface surface) {
        if (sSurface != surface) {
            if (sSurface != null) {
                sSurface.release();
            }

            sSurface = surface;
        }
    }

    SurfaceTexture getSurfaceTexture() {
        return sSurfaceTexture;
    }

    Surface getSurface() {
        return sSurface;
    }

    void cameraPreviewIsStarted(boolean started) {
        sPreviewIsStarted = started;
    }

    boolean isCameraPreviewStarted() {
        return sPreviewIsStarted;
    }

    void setStreamer(IStreamer streamer) {
        // There is no identity check here. The current streamer is always torn down, even if the
        // same one is passed back in.
        sStreamer.teardown();
        sStreamer = streamer;
    }

    IStreamer getStreamer() {
        return sStreamer;
    }

    void release() {
        if (sSurfaceTexture != null) {
            Log.d(TAG, "Releasing and cleaning up surface texture 0x" + Integer.toHexString(sSurfaceTexture.hashCode()));
            sSurfaceTexture.release();
            sSurfaceTexture = null;
        }

        if (sSurface != null) {
            Log.d(TAG, "Releasing and cleaning up surface 0x" + Integer.toHexString(sSurface.hashCode()));
            sSurface.release();
            sSurface = null;
        }

        Log.d(TAG, "Tearing down streamer 0x" + Integer.toHexString(sStreamer.hashCode()));
        sStreamer.teardown();
        // Reset to EMPTY rather than null so that later setStreamer() and release() calls can call
        // teardown() without a null check.
        sStreamer = IStreamer.EMPTY;

        // Once the preview is stopped set it to false
        cameraPreviewIsStarted(false);

        Log.d(TAG, "stopping live preview service");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives clients that bind to this service access to it.
     */
    class LocalBinder extends Binder {
        LivePreviewServiceCache getService() {
            // Return this instance so clients can call its methods
            return LivePreviewServiceCache.this;
        }
    }
}

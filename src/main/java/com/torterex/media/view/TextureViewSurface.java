/*
 * Turns a TextureView's SurfaceTexture into a Surface and keeps that Surface, with the current
 * width and height, in step with the view's lifecycle. The view's texture callbacks create the
 * Surface when the texture becomes available, release it when the texture is destroyed, and
 * forward both events to the one registered listener. setSurfaceListener replays the ready event
 * to a listener added after the Surface already exists.
 */
package com.torterex.media.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.torterex.common.Log;

/**
 * Implementation of IViewSurface which uses a TextureView to access an actual Surface and notify on creation and
 * destruction of the Surface.
 */
public class TextureViewSurface implements IViewSurface {

    public static final String TAG = TextureViewSurface.class.getSimpleName();
    /**
     * No-op listener shared by all instances, so the callbacks below can call the listener without
     * null checks.
     */
    private static OnSurfaceStatusChangedListener DEFAULT_LISTENER = new OnSurfaceStatusChangedListener() {

        @Override
        public void onSurfaceDestroyed() {
        }

        @Override
        public void onSurfaceReady(Surface surface, int width, int height) {
        }
    };
    private TextureView mView;
    private OnSurfaceStatusChangedListener mSurfaceListener = DEFAULT_LISTENER;
    private Surface mSurface;

    int mWidth;
    int mHeight;

    public TextureViewSurface(TextureView view) {
        Log.d(TAG, "holder/view, " + toString() + "," + view.toString());
        mView = view;
        mView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                mWidth = width;
                mHeight = height;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The listener is told before the Surface is released, so it can stop using the
                // Surface while it is still valid. Returning true lets the view release the
                // SurfaceTexture itself.
                Log.d(TAG, "onSurfaceTextureDestroyed");
                mWidth = 0;
                mHeight = 0;
                mSurfaceListener.onSurfaceDestroyed();
                releaseSurfaceInternal();
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable holder,w/h, " + toString() + "," + width + "," + height);
                // Releasing first means an older Surface is not kept if the texture becomes
                // available again with no destroy in between.
                releaseSurfaceInternal();
                mSurface = new Surface(surfaceTexture);
                // The listener receives the new size as arguments; mWidth and mHeight still hold
                // the old values while it runs.
                mSurfaceListener.onSurfaceReady(mSurface, width, height);
                mWidth = width;
                mHeight = height;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // The texture may already exist before the listener above was attached, so the Surface and
        // size are taken directly here. No ready event is sent, because no listener has been set
        // yet.
        if (mView.isAvailable()) {
            mSurface = new Surface(mView.getSurfaceTexture());
            mWidth = mView.getWidth();
            mHeight = mView.getHeight();
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void setSurfaceListener(OnSurfaceStatusChangedListener listener) {
        // A null listener falls back to the no-op default. A listener set while the view is
        // available immediately receives the current Surface and size.
        mSurfaceListener = listener == null ? DEFAULT_LISTENER : listener;
        if (isSurfaceReady()) {
            mSurfaceListener.onSurfaceReady(mSurface, mWidth, mHeight);
        }
    }

    @Override
    public boolean isSurfaceReady() {
        // Readiness follows the view's texture availability, not whether mSurface is set.
        return mView.isAvailable();
    }

    private void releaseSurfaceInternal() {
        if (mSurface != null) {
            Log.d(TAG, "mSurface.release");
            mSurface.release();
            mSurface = null;
        }
    }
}

package com.torterex.wsdk.view;

import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;

import com.torterex.media.player.contract.IVideoSizeListener;

/**
 * Keeps the video on a TextureView at its own aspect ratio: the picture is scaled down along one
 * axis so that all of it fits in the view, centred (letterbox or pillarbox). Size changes must
 * arrive on the view's thread; the fit is applied again whenever the view's size changes.
 */
class AspectRatioVideoListener implements IVideoSizeListener {

    private final TextureView mTextureView;

    private float mVideoWidth;
    private float mVideoHeight;

    AspectRatioVideoListener(TextureView textureView) {
        mTextureView = textureView;
        mTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyAspectRatio();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Non-square pixels widen (or narrow) the picture as it is shown.
        mVideoWidth = width * pixelWidthHeightRatio;
        mVideoHeight = height;
        applyAspectRatio();
    }

    private void applyAspectRatio() {
        final int viewWidth = mTextureView.getWidth();
        final int viewHeight = mTextureView.getHeight();
        // Nothing to fit before the view is laid out or the video size is known.
        if (viewWidth <= 0 || viewHeight <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        final float videoAspect = mVideoWidth / mVideoHeight;
        final float viewAspect = (float) viewWidth / viewHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        if (videoAspect > viewAspect) {
            // wider than the view: bars above and below
            scaleY = viewAspect / videoAspect;
        } else {
            // narrower than the view: bars left and right
            scaleX = videoAspect / viewAspect;
        }
        final Matrix transform = new Matrix();
        transform.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        mTextureView.setTransform(transform);
    }
}

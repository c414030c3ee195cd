package com.torterex.wsdk.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.renderer.GpStreamingVideoRenderer;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GoProCamera;

/**
 * View that shows a camera's live preview stream, with the state of the preview over it (starting,
 * camera off, camera busy, ...). Give it the camera with {@link #setCamera(GoProCamera)} and pass
 * on the host's onResume and onPause; the work is done by its delegate.
 * <p>
 * First child: a FrameLayout whose first child is the TextureView the video is drawn on.
 */
public class PreviewWindow extends FrameLayout {

    private final PreviewWindowDelegateBase mDelegate;

    /**
     * Builds one video renderer per player, drawing onto the surface the player is given.
     */
    private final IVideoRendererFactory mRendererFactory = new IVideoRendererFactory() {
        @Override
        public TrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController player) {
            return new GpStreamingVideoRenderer(getContext(), sampleSource, player,
                    player.getEventHandler());
        }
    };

    public PreviewWindow(Context context) {
        this(context, null);
    }

    public PreviewWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_live_preview_window, this, true);
        final ViewStub liveStreamStub = (ViewStub) findViewById(R.id.stub_live_stream);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            liveStreamStub.setLayoutResource(R.layout.include_live_stream_view_v20);
        }
        liveStreamStub.inflate();

        mDelegate = new PreviewWindowV19Delegate(this);
        mDelegate.initChildViews();
    }

    /**
     * Shows this camera's preview; a new camera (or the same one again) gets a new player.
     *
     * @return this window
     */
    public PreviewWindow setCamera(GoProCamera camera) {
        mDelegate.setCamera(camera, mRendererFactory, null);
        return this;
    }

    /**
     * Starts the preview (once a player exists and the camera is ready).
     */
    public void onResume() {
        mDelegate.onResume();
    }

    /**
     * Stops the preview: the stream stops and the camera is told to stop sending it.
     */
    public void onPause() {
        mDelegate.onPause();
        mDelegate.onPaused();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDelegate.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mDelegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}

package com.torterex.wsdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Common part of the PreviewWindow delegates: holds the camera and the player parts the window was
 * given, follows the camera's state, and shows the window's state over the preview, one view at a
 * time: the "starting" spinner from resume until the stream's first data, or a message when the
 * camera is off, not reached over Wi-Fi, busy, or cannot preview.
 * <p>
 * Subclasses build and run the stream player; they are told through
 * {@link #onCameraReadyForPreview(boolean)} whether the camera can stream.
 *
 * @see PreviewWindow
 */
abstract class PreviewWindowDelegateBase {

    private static final int NO_STATUS_VIEW = 0;

    /**
     * The spinner and the messages; at most one of them is visible.
     */
    private static final int[] STATUS_VIEW_IDS = {
            R.id.progress_starting_preview,
            R.id.txt_camera_off,
            R.id.txt_camera_busy,
            R.id.txt_preview_not_supported,
            R.id.txt_preview_not_supported_playback,
            R.id.txt_preview_not_supported_settings,
            R.id.txt_wifi_not_attached
    };

    private final PreviewWindow mView;

    /**
     * Handler of the UI thread: players are built and their events arrive there.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected ExecutorService mPlayerCreationExecutor;

    protected GoProCamera mCamera;
    protected IVideoRendererFactory mRendererFactory;
    protected IMetaDataConsumer mMetaDataConsumer;

    // UI thread only
    private boolean mResumed;
    private boolean mPlaybackReady;
    private boolean mNoStreamPlayer;
    private int mCameraStatusViewId = NO_STATUS_VIEW;

    /**
     * Reports arrive on the camera's threads; the window is updated on the UI thread.
     */
    private final ICameraObserver mCameraObserver = new ICameraObserver() {
        @Override
        public void onDataChanged(final GoProCamera camera, CameraFacade cameraFacade,
                                  EnumSet<CameraFields> changedFields) {
            final int statusViewId = getCameraStatusViewId(camera);
            final boolean ready = statusViewId == NO_STATUS_VIEW
                    && cameraFacade.isCameraReadyForPreview();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A report from a camera this window no longer shows is dropped.
                    if (camera != mCamera) {
                        return;
                    }
                    mCameraStatusViewId = statusViewId;
                    updateStatusViews();
                    onCameraReadyForPreview(ready);
                }
            });
        }
    };

    /**
     * Told by the downloader, on its own thread, when the stream's first data arrived after it
     * started.
     */
    protected class PlaybackReady implements OnPlaybackReadyListener {
        @Override
        public void onPlaybackReady() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackReady = true;
                    updateStatusViews();
                }
            });
        }
    }

    PreviewWindowDelegateBase(PreviewWindow view) {
        mView = view;
    }

    public void onAttachedToWindow() {
        // The camera's reports stop on detach (destroyThreads); a window attached again follows
        // its camera again.
        if (mCamera != null) {
            mCamera.registerObserver(mCameraObserver);
        }
    }

    public abstract void onDetachedFromWindow();

    public void onResume() {
        // A window may be resumed before it is attached: the player is then built all the same.
        createThreads();
        mResumed = true;
        mPlaybackReady = false;
        updateStatusViews();
    }

    public abstract void onPause();

    /**
     * Called by the window after onPause: no spinner until the next onResume. Camera messages
     * still show.
     */
    void onPaused() {
        mResumed = false;
        updateStatusViews();
    }

    public void setCamera(GoProCamera camera,
                          IVideoRendererFactory rendererFactory,
                          IMetaDataConsumer metaDataConsumer) {
        if (mCamera != null && mCamera != camera) {
            mCamera.unregisterObserver(mCameraObserver);
            mCameraStatusViewId = NO_STATUS_VIEW;
        }
        mCamera = camera;
        mRendererFactory = rendererFactory;
        mMetaDataConsumer = metaDataConsumer;
        // Registering makes the camera report its current state at once.
        mCamera.registerObserver(mCameraObserver);
    }

    /**
     * @param ready true when the camera is on, reached over Wi-Fi, not busy and able to stream
     */
    protected abstract void onCameraReadyForPreview(boolean ready);

    protected abstract boolean hasStreamPlayer();

    /**
     * Binds the delegate to the window's child views; called once, after they were inflated.
     */
    protected abstract void initChildViews();

    protected void createThreads() {
        if (mPlayerCreationExecutor == null) {
            mPlayerCreationExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Stops the player-creation thread and the camera's reports to this window.
     */
    protected void destroyThreads() {
        if (mPlayerCreationExecutor != null) {
            mPlayerCreationExecutor.shutdownNow();
            mPlayerCreationExecutor = null;
        }
        if (mCamera != null) {
            mCamera.unregisterObserver(mCameraObserver);
        }
    }

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    protected Context getContext() {
        return mView.getContext();
    }

    protected AspectRatioVideoListener createAspectRatioVideoListener(TextureView textureView) {
        return new AspectRatioVideoListener(textureView);
    }

    /**
     * Finds out, once per device and stored in the preferences, whether the device can decode the
     * stream and receive it over UDP. Blocks; not for the UI thread.
     */
    protected void checkPlatformSupport() {
        StreamingPreferences.checkAvcCodecSupported(getContext());
        StreamingPreferences.checkUdpReceiveSupported(getContext());
    }

    protected boolean isIsAvcCodecSupported() {
        return StreamingPreferences.isAvcCodecSupported(getContext());
    }

    /**
     * Shows what the window holds once a player was built: the spinner until the first stream
     * data, or, when no stream player could be built (no AVC decoder), that preview is not
     * supported.
     */
    protected void handlePreviewConnectionImage() {
        mNoStreamPlayer = !hasStreamPlayer() || !isIsAvcCodecSupported();
        updateStatusViews();
    }

    /**
     * @return the message the camera's state calls for, or NO_STATUS_VIEW when it can stream
     */
    private static int getCameraStatusViewId(GoProCamera camera) {
        if (!camera.isCameraOn()) {
            return R.id.txt_camera_off;
        }
        final GpRadioInfo wifi = camera.getRadioInfo(GpNetworkType.WIFI);
        // radio state 2 = connected
        if (wifi == null || wifi.getRadioState() != 2) {
            return R.id.txt_wifi_not_attached;
        }
        if (camera.isCameraBusy()) {
            return R.id.txt_camera_busy;
        }
        if (!camera.isPreviewSupported()) {
            return R.id.txt_preview_not_supported;
        }
        return NO_STATUS_VIEW;
    }

    private void updateStatusViews() {
        int shownId = mCameraStatusViewId;
        if (shownId == NO_STATUS_VIEW && mResumed && !mPlaybackReady) {
            shownId = mNoStreamPlayer ? R.id.txt_preview_not_supported : R.id.progress_starting_preview;
        }
        for (int id : STATUS_VIEW_IDS) {
            findViewById(id).setVisibility(id == shownId ? View.VISIBLE : View.GONE);
        }
    }
}

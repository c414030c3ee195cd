/*
 * Drives a live camera preview by holding back two steps until sets of pending subjects are all
 * completed. Building the player waits for the window to be resumed and for a request from
 * setCamera. The support check runs on mPlayerCreationExecutor, and the player itself is built on
 * mHandler's thread. Resuming the streamer waits for resume, a built player and a ready camera. It
 * then attaches the texture surface, resumes the streamer and starts the preview service. Pausing
 * re-arms the resumed subject, detaches the surface, pauses the streamer and stops the service;
 * detaching from the window tears the streamer down.
 */
package com.torterex.wsdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.torterex.common.MultiSubjectObservable;
import com.torterex.common.contract.ICompletable;
import com.torterex.media.player.MultiProgramStreamer;
import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.view.IViewSurface;
import com.torterex.media.view.OnSurfaceStatusChangedListener;
import com.torterex.media.view.TextureViewSurface;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.service.PreviewService;
import com.torterex.wsdk.streaming.StreamerPipeline;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Implementation of PreviewWindow delegated interface for SDK &gt;= 19.
 * <p>
 * Contains the true implementation of PreviewWindow "internal" methods.
 *
 * @see PreviewWindow
 */
@Deprecated
class PreviewWindowV19Delegate extends PreviewWindowDelegateBase {

    public static final String TAG = PreviewWindowV19Delegate.class.getSimpleName();

    /**
     * Subjects used with the two observables below; each is registered as pending and later
     * completed, and RESUMED is tracked by both.
     */
    private static final String SUBJECT_TASK_RESUMED = "preview_task_resumed";
    private static final String SUBJECT_TASK_NEEDS_NEW_PLAYER = "preview_needs_new_player";
    private static final String SUBJECT_TASK_PLAYER_CREATED = "preview_streamer_created";
    private static final String SUBJECT_TASK_CAMERA_ON = "preview_camera_on";

    /**
     * Set and cleared only by onResume and onPause; re-checked inside posted runnables because the
     * window may pause between posting and running.
     */
    private boolean mIsResumed;
    /**
     * Holds back player creation on its registered subjects: RESUMED from the start, and
     * NEEDS_NEW_PLAYER again after each creation.
     */
    private final MultiSubjectObservable mPlayerCreationObservable = new MultiSubjectObservable(
            true);
    /**
     * Holds back resuming the streamer until RESUMED, PLAYER_CREATED and CAMERA_ON are all
     * completed.
     */
    private final MultiSubjectObservable mPipelineResumeObservable = new MultiSubjectObservable(
            true);

    private IViewSurface mPreviewCanvasHolder;

    /**
     * Starts as IStreamer.EMPTY and is reset to it after every teardown, so pause, setSurface and
     * teardown are called on it without checks.
     */
    private IStreamer mStreamer = IStreamer.EMPTY;
    /**
     * Random per instance; passed to the streamer's pause and resume to identify this preview
     * window.
     */
    private final String mGuid = UUID.randomUUID().toString();

    /**
     * Runs on mPlayerCreationExecutor, so the platform check and preference read stay off
     * mHandler's thread; the player is then built via mHandler.
     */
    private final Callable<Void> mCreatePlayerCommand = new Callable<Void>() {
        @Override
        public Void call() throws InterruptedException {
            checkPlatformSupport();
            final boolean udpIsAvailableForCamera =
                StreamingPreferences.isUdpReceiveSupported(getContext());
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "preview, mIsResumed," + mIsResumed);
                    // If the window paused before this post ran, no player is built and
                    // PLAYER_CREATED stays pending, so the streamer cannot resume.
                    if (mIsResumed) {
                        createPlayer(mCamera.isLtpSupported() && udpIsAvailableForCamera);
                        // PLAYER_CREATED is completed only after createPlayer, so the resume step
                        // never runs against the old, torn-down streamer.
                        mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_PLAYER_CREATED);
                        // try to load a still image for the preview
                        handlePreviewConnectionImage();
                    }
                }
            });

            return null;
        }
    };

    /**
     * @param view View container for this delegate.
     */

    public PreviewWindowV19Delegate(PreviewWindow view) {
        super(view);
        mPlayerCreationObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPlayerCreationObservable.register(new ICompletable() {

            @Override
            public void onComplete() {
                Log.d(MultiSubjectObservable.TAG, "preview_ CREATE PLAYER");
                // Creation is handed to the executor, and NEEDS_NEW_PLAYER is re-registered so a
                // later creation needs another requestPlayerCreation besides RESUMED.
                mPlayerCreationExecutor.submit(mCreatePlayerCommand);
                mPlayerCreationObservable.registerTask(SUBJECT_TASK_NEEDS_NEW_PLAYER);
            }
        });

        // onPause, requestPlayerCreation or a camera-not-ready signal each re-register one of
        // these subjects and so hold the resume back.
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);
        mPipelineResumeObservable.register(new ICompletable() {

            @Override
            public void onComplete() {
                // Posted to mHandler and re-checked against mIsResumed, since completion can come
                // from the creation runnable or lifecycle calls.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mIsResumed) {
                            resumeStreamer();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // Threads created here are destroyed in onDetachedFromWindow, so each attach gets fresh
        // ones.
        createThreads();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        // Pending posts are dropped first so a queued player creation or resume cannot run against
        // the torn-down streamer or destroyed threads.
        mHandler.removeCallbacksAndMessages(null);
        mStreamer.teardown();
        mStreamer = IStreamer.EMPTY;
        destroyThreads();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mIsResumed = true;
        // With a player request pending this triggers creation; with a built player and a ready
        // camera it triggers the streamer resume.
        mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_RESUMED);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mIsResumed = false;
        // After a pause, the next onResume resumes the existing player. NEEDS_NEW_PLAYER is still
        // pending and PLAYER_CREATED stays completed, so no new player is built.
        mPlayerCreationObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        // Detaches the surface before the synchronous streamer pause.
        clearStreamerSurface();
        // Synchronously pause streamer
        mStreamer.pause(mGuid);
        stopStreamerService(getContext(), mCamera.getGuid());
    }

    @Override
    public void setCamera(GoProCamera camera,
                          IVideoRendererFactory rendererFactory,
                          IMetaDataConsumer metaDataConsumer) {
        super.setCamera(camera, rendererFactory, metaDataConsumer);
        // Each new camera asks for a new player, which also blocks resume until that player
        // exists.
        requestPlayerCreation();
    }

    @Override
    protected void onCameraReadyForPreview(boolean ready) {
        if (ready) {
            // A camera that stops being ready re-arms CAMERA_ON, so the next ready signal can
            // trigger another resume.
            mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_CAMERA_ON);
        } else {
            mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);
        }
    }

    @Override
    protected boolean hasStreamPlayer() {
        return mStreamer != null;
    }

    @Override
    protected void initChildViews() {
        // The same surface_preview TextureView is later handed to the aspect-ratio listener in
        // createPlayer.
        mPreviewCanvasHolder = new TextureViewSurface((TextureView) (findViewById(R.id.surface_preview)));
        mPreviewCanvasHolder.setSurfaceListener(new OnSurfaceStatusChangedListener() {
            @Override
            public void onSurfaceReady(Surface surf, int width, int height) {
                // Goes straight to the current streamer; if that is still EMPTY, resumeStreamer
                // attaches the holder's surface later.
                updateStreamerSurface(surf);
            }

            @Override
            public void onSurfaceDestroyed() {
                clearStreamerSurface();
            }
        });
    }

    private void updateStreamerSurface(Surface surf) {
        mStreamer.setSurface(0, surf);
    }

    private void clearStreamerSurface() {
        updateStreamerSurface(null);
    }

    private void resumeStreamer() {
        // Re-attaches the holder's surface before resume, since onPause cleared it.
        updateStreamerSurface(mPreviewCanvasHolder.getSurface());
        mStreamer.resume(mGuid);
        startStreamerService(getContext(), mCamera.getGuid());
    }

    private void startStreamerService(Context context, String guid) {
        // Start and stop intents differ only in op code, 1 versus 2; both are delivered through
        // startService with the camera guid.
        Intent intent = new Intent(context, PreviewService.class);
        intent.putExtra("extra_op_code", 1);
        intent.putExtra("extra_guid", guid);
        context.startService(intent);
    }

    private void stopStreamerService(Context context, String guid) {
        Intent intent = new Intent(context, PreviewService.class);
        intent.putExtra("extra_op_code", 2);
        intent.putExtra("extra_guid", guid);
        context.startService(intent);
    }

    /*
     * Preview PLAYER related methods
     */
    private void requestPlayerCreation() {
        // PLAYER_CREATED is made pending before the request so the streamer is not resumed until
        // the new player is built.
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_NEEDS_NEW_PLAYER);
    }

    private void createPlayer(boolean isUdpSupported) {
        // The old streamer is torn down first; if AVC is unsupported, mStreamer stays EMPTY
        // although the caller still completes PLAYER_CREATED.
        mStreamer.teardown();
        mStreamer = IStreamer.EMPTY;

        if (!isIsAvcCodecSupported()) {
            Log.w("Preview", "AVC not supported, empty streamer");
            return;
        }

        // The same datagram size and LTP flag go to both the pipeline and the streamer, keeping
        // the two consistent.
        final int maxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();

        final AspectRatioVideoListener aspectRatioVideoListener;
        aspectRatioVideoListener = createAspectRatioVideoListener((TextureView)(findViewById(R.id.surface_preview)));

        StreamerPipeline pipeline = new StreamerPipeline.Builder()
                .setUseLtp(isUdpSupported)
                .setIpAddress(mCamera.getIpAddress())
                .setMaxLtpDatagramSize(maxLtpDatagramSize)
                .setPlaybackReadyListener(new PlaybackReady())
                .setVideoPids(4113)
                .setVideoSizeListeners(aspectRatioVideoListener)
                .setBufferingThresholdUs(mCamera.getPreviewStreamBufferingThresholdUs())
                .setVideoRendererFactory(mRendererFactory)
                .setHandler(mHandler)
                .build();

        Log.d(TAG, "createPlayer: MultiProgramStreamer.Builder");

        // Wires the pipeline's downloader, buffer pool, demux filters and players into one
        // streamer, so the pipeline must be built first.
        mStreamer = new MultiProgramStreamer.Builder()
                .setUseLtp(isUdpSupported)
                .setDownloader(pipeline.getDownloader())
                .setMaxDatagramSize(maxLtpDatagramSize)
                .setDownloadBuffers(pipeline.getDownloadBufferPool())
                .setDemuxFilters(pipeline.getDemuxFilters())
                .setPlayers(pipeline.getPlayers())
                .setMetaDataConsumer(mMetaDataConsumer)
                .build();
    }
}

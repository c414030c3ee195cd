/*
 * Builds and controls a live video preview from a camera. setCamera runs background tasks that
 * bind a local caching service, check that the device can decode AVC, and wait for the camera to
 * report it is ready. It then builds a streamer, or reuses the one the service holds, and reports
 * the outcome on the main thread through a LivePreviewCallback. Afterwards startPreviewSession
 * attaches a Surface, resumes the streamer with this instance's session id and sends the camera an
 * enable-preview command, and stopPreviewSession reverses that and unbinds. The inner tasks share
 * this object's fields, so setCamera must run, and its binding connect, before any session method
 * touches the cache.
 */
package com.torterex.wsdk.preview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.torterex.media.player.LivePreviewStreamer;
import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.renderer.IRendererFactory;
import com.torterex.media.renderer.LivePreviewVideoRendererFactory;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.GpSettingGateway;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.streaming.StreamerPipeline;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This class sets up the streamer pipeline for live preview.
 * <p>
 * To enable live preview the client passes a SurfaceTexture or a Surface to this class.
 * <p>
 * The streamer pipeline is created using LivePreviewStreamer.Builder.
 */
public class LivePreviewSource {
    private static final String TAG = LivePreviewSource.class.getSimpleName();

    /**
     * Sent to the camera when WaitForCameraReadyTask sees readiness change to true;
     * PreviewCommandTask declares the same values for its own enable command.
     */
    private static final SettingOption mSetCameraPV = new SettingOption("Start Preview", 2, "/camera/PV");


    /**
     * Assigned only in onServiceConnected, so it stays null until the binding started by
     * StartPreviewServiceTask connects; the session, getSurfaceTexture and release methods all
     * dereference it.
     */
    private LivePreviewServiceCache mLivePreviewServiceCache;
    private GoProCamera mCamera;
    private final Context mContext;

    // Live preview callback notifies clients about the status of the live preview
    private LivePreviewCallback mLivePreviewCallback;

    private CameraFacade mCameraFacade;

    /**
     * Last readiness value seen by checkCameraReadyForPreview; comparing against it means the
     * start-preview setting goes out only on a false-to-true change, not on every camera update.
     */
    private boolean mIsCameraReadyForPreview;

    /**
     * Starts as IStreamer.EMPTY so session calls made before setup finishes reach a real object
     * instead of null; CreateStreamerTask replaces it with a new or cached streamer.
     */
    private IStreamer mStreamer = IStreamer.EMPTY;

    private final PreviewSourceTaskFactory mTaskFactory;

    /**
     * StartPreviewServiceTask reads it to skip binding again, and stopPreviewSession reads it to
     * decide whether unbindService is needed.
     */
    private boolean mLivePreviewServiceBound = false;

    /**
     * Recreated by every setCamera before the service task is submitted; onServiceConnected counts
     * it down to end the wait in StartPreviewServiceTask.
     */
    private CountDownLatch mStartPreviewServiceLatch;
    // session id passed to the streamer on resume/pause
    private final String mPreviewSessionGuid = UUID.randomUUID().toString();

    // Live preview callbacks are posted on the main thread
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    // LivePreview Setup Streamer Executor
    private final ExecutorService mSetupStreamerExecutor = Executors.newFixedThreadPool(5);

    // Live Preview Enable Preview Command Executor
    private final ExecutorService mEnablePreviewCommandExecutor = Executors.newSingleThreadExecutor();

    // Live preview status
    public enum ErrorCode {
        /**
         * The setup tasks treat this value as success; their dependency loops stop at the first
         * other value and pass that value on.
         */
        ERR_NO_ERROR,
        ERR_START_PREVIEW_SERVICE_ERROR,
        ERR_CAMERA_NOT_READY_FOR_PREVIEW,
        ERR_AVC_CODEC_NOT_SUPPORTED,
        ERR_SETUP_PIPELINE_EXCEPTION,
        ERR_GENERIC;
    }

    /**
     * Ready and error callbacks are posted to the main thread by PostProcessingTask; the
     * resolution callback comes straight from the video size listener, on whatever thread calls
     * it.
     */
    public interface LivePreviewCallback {
        void onLivePreviewReady();
        void onLivePreviewError(ErrorCode errorCode);
        void onLivePreviewResolutionChanged(int videoWidth, int videoHeight);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "LivePreviewServiceCache connected");
            LivePreviewServiceCache.LocalBinder binder = (LivePreviewServiceCache.LocalBinder) iBinder;
            mLivePreviewServiceCache = binder.getService();
            mLivePreviewServiceBound = true;
            // Counted down only after the cache and bound flag are set, so the waiting task sees
            // both once await returns.
            mStartPreviewServiceLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "LivePreviewServiceCache disconnected");
            // Only the flag is cleared; mLivePreviewServiceCache keeps its reference, so later
            // calls still use that object.
            mLivePreviewServiceBound = false;
        }
    };

    // wait for the camera to be ready
    class WaitForCameraReadyTask implements ICameraObserver, Callable<ErrorCode> {
        private final CountDownLatch mCameraReadyLatch = new CountDownLatch(1);
        /**
         * Starts false, so without a relevant camera change during the wait the task reports
         * ERR_CAMERA_NOT_READY_FOR_PREVIEW.
         */
        private boolean mIsReadyForPreview;

        @Override
        public void onDataChanged(GoProCamera mCamera, CameraFacade cameraFacade, EnumSet<CameraFields> changedProperties) {
            Log.d(TAG, "WaitForCameraReadyTask onDataChanged");
            // Only readiness or power changes re-evaluate; other changes keep the earlier result,
            // and a repeated countDown on an already released latch has no effect.
            if (changedProperties.contains(CameraFields.CameraReady) ||
                    changedProperties.contains(CameraFields.CameraPower)) {
                mIsReadyForPreview = checkCameraReadyForPreview();
            }
            if (mIsReadyForPreview) {
                mCameraReadyLatch.countDown();
            }
        }

        @Override
        public ErrorCode call() throws Exception {
            // register observer to check if we can start live preview
            mCamera.registerObserver(this);
            // Waits at most 10 seconds; the result depends on mIsReadyForPreview, not on await's
            // return value, so a timeout simply yields the last evaluated state.
            mCameraReadyLatch.await(10, TimeUnit.SECONDS);
            // Runs after the wait whether or not the latch was released, so the observer never
            // stays registered past this call.
            mCamera.unregisterObserver(this);
            Log.d(TAG, "WaitForCameraReadyTask call() ready: " + mIsReadyForPreview);
            return mIsReadyForPreview? ErrorCode.ERR_NO_ERROR : ErrorCode.ERR_CAMERA_NOT_READY_FOR_PREVIEW;
        }

        // Sends the start preview setting when the camera becomes ready
        private boolean checkCameraReadyForPreview() {
            // Updates the outer field as a side effect, so the state carries over to later
            // setCamera calls on this object.
            boolean isReady = mCameraFacade.isCameraReadyForPreview();
            if (mIsCameraReadyForPreview != isReady) {
                mIsCameraReadyForPreview = isReady;
                if (mIsCameraReadyForPreview) {
                    (new GpSettingGateway(mCamera)).setSetting(mSetCameraPV);
                }
            }
            return mIsCameraReadyForPreview;
        }
    }

    // Task to check if Platform support AVC
    class CheckPlatformSupportTask implements Callable<ErrorCode> {
        private final Context mContext;
    
        CheckPlatformSupportTask(Context context) {
            mContext = context;
        }

        @Override
        public ErrorCode call() throws Exception {
            // Independent of the camera, so it runs in parallel with the binding and readiness
            // tasks.
            boolean isAvcCodecSupported = StreamingPreferences.checkAvcCodecSupported(mContext);
            Log.d(TAG, "CheckPlatformSupportTask call() ready: " + isAvcCodecSupported);
            return isAvcCodecSupported ? ErrorCode.ERR_NO_ERROR : ErrorCode.ERR_AVC_CODEC_NOT_SUPPORTED;
        }
    }

    // Task to bind live preview service
    class StartPreviewServiceTask implements Callable<ErrorCode> {
        private final Context mContext;

        StartPreviewServiceTask(Context context) {
            mContext = context;
        }

        @Override
        public ErrorCode call() throws Exception {
            // bind the live preview service cache if it is not bound already
            if (!mLivePreviewServiceBound) {
                Intent intent = new Intent(mContext, LivePreviewServiceCache.class);
                // The connection is delivered through the service connection; BIND_AUTO_CREATE
                // creates the service if it is not running.
                mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                Log.d(TAG, "StartPreviewServiceTask call() wait for connection ...");
                // Waits at most 5 seconds; as with the camera task, the flag read below decides
                // the result, so a slow connection gives ERR_START_PREVIEW_SERVICE_ERROR.
                mStartPreviewServiceLatch.await(5, TimeUnit.SECONDS);
                Log.d(TAG, "StartPreviewServiceTask call() wait done");
            }
            Log.d(TAG, "StartPreviewServiceTask call() ready: " + mLivePreviewServiceBound);
            return mLivePreviewServiceBound? ErrorCode.ERR_NO_ERROR : ErrorCode.ERR_START_PREVIEW_SERVICE_ERROR;
        }
    }


    // Video Size Change and Video Status Listeners for Live Preview
    private final IVideoSizeListener mVideoSizeListener;
    /**
     * Built in the constructor and handed to the default renderer factory in setCamera; all of its
     * callbacks do nothing.
     */
    private final IVideoStatusListener mVideoStatusListener;


    /**
     * Waits on its dependencies in list order (service, platform, camera) and builds the streamer
     * only when all of them succeed.
     */
    class CreateStreamerTask implements Callable<ErrorCode> {
        // depends on the start preview service, platform support and camera ready tasks
        private final List<Future<ErrorCode>> mDependentTasks;
        private final boolean mIsLtpSupported;

        private final IRendererFactory mRendererFactory;

        CreateStreamerTask(boolean isLtpSupported, IRendererFactory rendererFactory, List<Future<ErrorCode>> dependentTasks) {
            mIsLtpSupported = isLtpSupported;
            mRendererFactory = rendererFactory;
            mDependentTasks = dependentTasks;
        }

        @Override
        public ErrorCode call() throws Exception {
            ErrorCode status = ErrorCode.ERR_GENERIC;
            for (Future<ErrorCode> task: mDependentTasks) {
                // get blocks until that task ends; an exception thrown inside a dependency leaves
                // this call as an ExecutionException, which PostProcessingTask turns into
                // ERR_SETUP_PIPELINE_EXCEPTION.
                status = task.get();
                if (status != ErrorCode.ERR_NO_ERROR) {
                    break;
                }
            }
            // Checked before the status, so a streamer the service reports as already playing is
            // reused even when a dependency failed, though that failure is still returned.
            if (mLivePreviewServiceCache != null && mLivePreviewServiceCache.isCameraPreviewStarted()) {
                Log.d(TAG, "Preview already started and streaming");
                mStreamer = mLivePreviewServiceCache.getStreamer();
            } else if (status == ErrorCode.ERR_NO_ERROR) {
                status = createStreamer(mIsLtpSupported);
            }
            Log.d(TAG, "CreateStreamerTask call() status: " + status);
            return status;
        }

        private ErrorCode createStreamer(boolean useLtp) {

            // The same size feeds both the pipeline and the streamer builder so the two agree on
            // datagram size.
            int datagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
            // The pipeline supplies the downloader, buffer pool, demux filters and sample sources
            // that the streamer builder below consumes.
            StreamerPipeline playerPipeline = new StreamerPipeline.Builder()
                    .setUseLtp(useLtp)
                    .setIpAddress(mCamera.getIpAddress())
                    .setMaxLtpDatagramSize(datagramSize)
                    // video pid 0x1011
                    .setVideoPids(4113)
                    .setVideoSizeListeners(getVideoSizeListener())
                    .setBufferingThresholdUs(mCamera.getPreviewStreamBufferingThresholdUs())
                    .build();

            Log.d(TAG, "createPlayer: LivePreviewStreamer.Builder");
            mStreamer = new LivePreviewStreamer.Builder()
                    .setUseLtp(useLtp)
                    .setDownloader(playerPipeline.getDownloader())
                    .setMaxDatagramSize(datagramSize)
                    .setDownloadBuffers(playerPipeline.getDownloadBufferPool())
                    .setDemuxFilters(playerPipeline.getDemuxFilters())
                    .build(mRendererFactory, playerPipeline.getSampleSources());

            Log.d(TAG, "new Streamer created: 0x" + Integer.toHexString(mStreamer.hashCode()));
            // Caching the streamer lets a later setCamera take the reuse branch above while the
            // service reports preview as started.
            mLivePreviewServiceCache.setStreamer(mStreamer);
            return ErrorCode.ERR_NO_ERROR;
        }
    }


    /**
     * Waits for the service and streamer tasks, then turns their result into one callback on the
     * main thread.
     */
    class PostProcessingTask implements Callable<ErrorCode> {
        private final List<Future<ErrorCode>> mDependentTasks;
        private final LivePreviewCallback mLivePreviewCallback;
        private final Handler mHandler;

        PostProcessingTask(Handler handler, LivePreviewCallback livePreviewCallback, List<Future<ErrorCode>> dependentTasks) {
            mHandler = handler;
            mLivePreviewCallback = livePreviewCallback;
            mDependentTasks = dependentTasks;
        }

        @Override
        public ErrorCode call() throws Exception {
            ErrorCode status = ErrorCode.ERR_GENERIC;
            try {
                for (Future<ErrorCode> task: mDependentTasks) {
                    // The service task is checked first, so a binding failure is reported even
                    // though CreateStreamerTask already ran.
                    status = task.get();
                    if (status != ErrorCode.ERR_NO_ERROR) {
                        break;
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                // Any dependency that threw maps to this single error code; the first such
                // exception stops the loop.
                status = ErrorCode.ERR_SETUP_PIPELINE_EXCEPTION;
            }

            Log.d(TAG, "PostProcessing Streamer instance 0x" + Integer.toHexString(mStreamer.hashCode()));

            // The loop reassigns status, so it is copied to a final local that the posted Runnable
            // can capture.
            final ErrorCode errorCode = status;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorCode == ErrorCode.ERR_NO_ERROR) {
                            mLivePreviewCallback.onLivePreviewReady();
                        } else {
                            // report error
                            mLivePreviewCallback.onLivePreviewError(errorCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If onLivePreviewReady throws, the client then receives an error callback
                        // for the same setup.
                        mLivePreviewCallback.onLivePreviewError(ErrorCode.ERR_SETUP_PIPELINE_EXCEPTION);
                    }
                }
            });

            // The real outcome reaches the client only through the callback; no caller reads this
            // future.
            return ErrorCode.ERR_NO_ERROR;
        }
    }

    /**
     * Static, so it holds only the camera and flag it is given and no reference to the outer
     * instance.
     */
    static class PreviewCommandTask implements Callable<CameraCommandResult<Void>> {

        private static final SettingOption mSetCameraPV =
            new SettingOption("Start Preview", 2, "/camera/PV");
        private GoProCamera mCamera;
        private boolean mEnable;

        PreviewCommandTask(GoProCamera camera, boolean enable) {
            mCamera = camera;
            mEnable = enable;
        }

        @Override
        public CameraCommandResult<Void> call() throws Exception {
            // Enabling sends the preview setting before the control-gateway call; disabling uses
            // only the gateway call.
            if (mEnable) {
                (new GpSettingGateway(mCamera)).setSetting(mSetCameraPV);
            }
            CameraCommandResult<Void> result = mCamera.getControlGateway().setPreviewEnabled(mCamera, mEnable);
            return result;
        }
    }

    /**
     * Creates every task, so the package-level constructor can supply a factory returning other
     * tasks.
     */
    class PreviewSourceTaskFactory {
        Callable<ErrorCode> getStartPreviewServiceTask(Context context) {
            return new StartPreviewServiceTask(context);
        }

        Callable<ErrorCode> getCheckPlatformSupportTask(Context context) {
            return new CheckPlatformSupportTask(context);
        }

        Callable<ErrorCode> getWaitForCameraReadyTask() {
            return new WaitForCameraReadyTask();
        }

        Callable<ErrorCode> getCreateStreamerTask(boolean isLtpSupported, IRendererFactory rendererFactory, List<Future<ErrorCode>> dependentTasks) {
            return new CreateStreamerTask(isLtpSupported, rendererFactory, dependentTasks);
        }

        Callable<ErrorCode> getPostProcessingTask(Handler handler, LivePreviewCallback livePreviewCallback, List<Future<ErrorCode>> dependentTasks) {
            return new PostProcessingTask(handler, livePreviewCallback, dependentTasks);
        }

        Callable<CameraCommandResult<Void>> getPreviewCommandTask(GoProCamera camera, boolean enablePreview) {
            return new PreviewCommandTask(camera, enablePreview);
        }
    }


    public LivePreviewSource(Context context) {
        this.mContext = context;
        mTaskFactory = new PreviewSourceTaskFactory();
        mVideoSizeListener = createVideoSizeListener();
        mVideoStatusListener = createVideoStatusListener();
    }

    /**
     * Same setup as the public constructor, but with the caller's task factory.
     */
    LivePreviewSource(Context context, PreviewSourceTaskFactory taskFactory) {
        this.mContext = context;
        mTaskFactory = taskFactory;
        mVideoSizeListener = createVideoSizeListener();
        mVideoStatusListener = createVideoStatusListener();
    }

    // attempts to create the livepreview streamer, if the camera preview is already started, the cached streamer is used
    public void setCamera(GoProCamera camera, CameraFacade cameraFacade, IRendererFactory rendererFactory, LivePreviewCallback livePreviewCallback) {
        mCamera = camera;
        mCameraFacade = cameraFacade;
        mLivePreviewCallback = livePreviewCallback;

        Log.d(TAG, "setCamera setup pipeline");
        // Bind to the service
        mStartPreviewServiceLatch = new CountDownLatch(1);
        // The pool has five threads and one setCamera submits five tasks, so the two tasks that
        // block on futures do not hold back the three they wait for.
        Future<ErrorCode> startPreviewServiceTask = mSetupStreamerExecutor.submit(mTaskFactory.getStartPreviewServiceTask(mContext));
        Future<ErrorCode> checkPlatformSupportTask = mSetupStreamerExecutor.submit(mTaskFactory.getCheckPlatformSupportTask(mContext));
        Future<ErrorCode> waitForCameraReadyTask = mSetupStreamerExecutor.submit(mTaskFactory.getWaitForCameraReadyTask());

        // The default factory is wired to this object's size and status listeners; a
        // caller-supplied factory is used unchanged.
        if (rendererFactory == null) {
            rendererFactory = new LivePreviewVideoRendererFactory(mContext, mVideoSizeListener, mVideoStatusListener);
        }
        final List<Future<ErrorCode>> dependentTasks = new ArrayList<Future<ErrorCode>>();
        dependentTasks.add(startPreviewServiceTask);
        dependentTasks.add(checkPlatformSupportTask);
        dependentTasks.add(waitForCameraReadyTask);

        // The list order decides which failure is reported when several dependencies fail.
        Future<ErrorCode> createStreamerTask = mSetupStreamerExecutor.submit(mTaskFactory.getCreateStreamerTask(mCamera.isLtpSupported(), rendererFactory, dependentTasks));

        // Waits on the service task as well as the streamer task, so a binding failure is reported
        // before a streamer result.
        final List<Future<ErrorCode>> postCreateStreamerDependentTasks = new ArrayList<Future<ErrorCode>>();
        postCreateStreamerDependentTasks.add(startPreviewServiceTask);
        postCreateStreamerDependentTasks.add(createStreamerTask);

        mSetupStreamerExecutor.submit(mTaskFactory.getPostProcessingTask(mMainThreadHandler, mLivePreviewCallback, postCreateStreamerDependentTasks));
    }


    // Uses the cached surface, or creates one from the given texture and caches it
    public void startPreviewSession(SurfaceTexture st) {
        // Set the surface texture
        Surface surface = mLivePreviewServiceCache.getSurface();
        // Only the first call wraps the texture; once a surface is cached, later calls ignore st
        // and reuse that surface.
        if (surface == null) {
            Log.d(TAG, "using new surface texture 0x" + Integer.toHexString(st.hashCode()));
            mLivePreviewServiceCache.setSurfaceTexture(st);
            Log.d(TAG, "startPreviewSession: creating a new surface");
            surface = new Surface(st);
            mLivePreviewServiceCache.setSurface(surface);
        } else {
            Log.d(TAG, "startPreviewSession: using cached surface 0x" + Integer.toHexString(surface.hashCode()));
        }
        // The streamer gets the surface at index 0 on every call, even when the preview is already
        // running.
        mStreamer.setSurface(0, surface);
        // Resuming and sending the command only while the cached flag is false avoids a second
        // enable when the preview is already running.
        if (!mLivePreviewServiceCache.isCameraPreviewStarted()) {
            Log.d(TAG, "startPreviewSession resume");
            mStreamer.resume(mPreviewSessionGuid);
            sendCameraStartPreviewCommand();
        }
    }

    /**
     * Uses the supplied surface directly and caches neither it nor a texture, so getSurfaceTexture
     * is unaffected.
     */
    public void startPreviewSession(Surface surface) {
        Log.d(TAG, "startPreviewSession: using supplied surface 0x" + Integer.toHexString(surface.hashCode()));
        mStreamer.setSurface(0, surface);
        if (!mLivePreviewServiceCache.isCameraPreviewStarted()) {
            Log.d(TAG, "startPreviewSession resume");
            mStreamer.resume(mPreviewSessionGuid);
            sendCameraStartPreviewCommand();
        }
    }

    /**
     * With throttle false the streamer and camera are left as they are and only the service
     * binding is released.
     */
    public void stopPreviewSession(boolean throttle) {
        if (throttle) {
            // Detaches the surface before pausing, so frames stop going to it even if the preview
            // flag is already false.
            mStreamer.setSurface(0, null);
            if (mLivePreviewServiceCache.isCameraPreviewStarted()) {
                Log.d(TAG, "stopPreviewSession");
                mStreamer.pause(mPreviewSessionGuid);
                sendCameraStopPreviewCommand();
            }
        }
        // Clearing the flag lets the next setCamera bind again instead of skipping the binding
        // step.
        if (mLivePreviewServiceBound) {
            mContext.unbindService(mConnection);
            mLivePreviewServiceBound = false;
        }
    }

    public void sendCameraStartPreviewCommand() {
        Log.d(TAG, "sendCameraStartPreviewCommand");
        // The single-thread executor runs commands in submission order; the flag is set at once,
        // before the command runs and whatever its result.
        mEnablePreviewCommandExecutor.submit(mTaskFactory.getPreviewCommandTask(mCamera, true));
        mLivePreviewServiceCache.cameraPreviewIsStarted(true);
    }

    public void sendCameraStopPreviewCommand() {
        Log.d(TAG, "sendCameraStopPreviewCommand");
        mEnablePreviewCommandExecutor.submit(mTaskFactory.getPreviewCommandTask(mCamera, false));
        // Mirrors the start command: the flag turns false before the camera has acted on the
        // disable request.
        mLivePreviewServiceCache.cameraPreviewIsStarted(false);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, including pending preview
     * commands; both executors then reject new work, so setCamera cannot run again on this
     * instance.
     */
    public void release() {
        mSetupStreamerExecutor.shutdownNow();
        mEnablePreviewCommandExecutor.shutdownNow();

        mLivePreviewServiceCache.release();
    }

    /**
     * Returns the texture cached by startPreviewSession(SurfaceTexture), or whatever the service
     * holds otherwise.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mLivePreviewServiceCache.getSurfaceTexture();
    }

    private IVideoSizeListener createVideoSizeListener() {
        return new IVideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Only width and height are forwarded; rotation and pixel ratio are dropped. The
                // callback field is read at call time, so it must be set by setCamera first.
                mLivePreviewCallback.onLivePreviewResolutionChanged(videoWidth, videoHeight);
            }
        };
    }

    private IVideoStatusListener createVideoStatusListener() {
        // Every method is empty, so status events from the renderer are ignored.
        return new IVideoStatusListener() {
            @Override
            public void onDrawnToSurface(Surface surface) {
            }

            @Override
            public void onDroppedFrames(int count, long elapsed) {
            }

            @Override
            public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onDecoderInitializationError(Throwable error, String input, String surfaceDesc, String codecName) {

            }
        };
    }

    /**
     * Read by createStreamer so the pipeline reports size changes to the same listener the default
     * renderer factory uses.
     */
    IVideoSizeListener getVideoSizeListener() {
        return mVideoSizeListener;
    }

    IVideoStatusListener getVideoStatusListener() {
        return mVideoStatusListener;
    }
}

/*
 * Drives a recording screen that pairs video on a connected camera with phone-side audio, location
 * telemetry and draggable gauge overlays, turning view calls and bus events into camera commands,
 * database rows and navigation. Camera commands run one at a time on a single-thread executor and
 * retry every 500 ms until they succeed or cancelAndClose sets the shared cancelled flag; database
 * work goes to BackgroundExecutor, and dialogs raised from worker threads are posted through
 * mainHandler. When the shutter turns on, a MetaInfo row and six gauge-position rows are created,
 * and location updates are then stored against that row's id. finishRecording fills the row with
 * times and the audio path, then either waits for the camera's latest media to start an automatic
 * download and mix or goes back; navigation due while the screen is in the background is parked in
 * pendingState until setInBackground(false). onResume and onPause must be paired, and the first
 * onPause shuts the executor down for good.
 */
package com.telteren.myk.presenter;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.camera.connection.BleCallback;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.db.SegmentDao;
import com.telteren.myk.db.Telemetry;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.db.TelemetryPositionDao;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.event.AudioDataEvent;
import com.telteren.myk.event.AudioStateEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.event.HiLightFailedEvent;
import com.telteren.myk.event.HiLightSucceededEvent;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.model.State;
import com.telteren.myk.model.TelemetryGaugeType;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.util.BleManager;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.QrCodeHelper;
import com.telteren.myk.util.RecordingCommands;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.TelemetryBitmapGenerator;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.CameraPreviewView;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

public class RecordingPresenter implements BleManager.LocationListener {

    /**
     * The screen this presenter reports to; dialogs raised from worker threads reach it by posting
     * to mainHandler.
     */
    private final CameraPreviewView view;
    private final MainThreadBus eventBus;
    /**
     * Camera link taken from the App; it may be null, so most members check it before use.
     */
    private final CameraConnectionApi camera;
    /**
     * Source of app, telemetry and download-limit settings; nothing is cached here, so each read
     * sees the latest stored values.
     */
    private final VideoPreferencesStore settingsManager;

    /**
     * Encodes and decodes QR codes for the development-mode sync check.
     */
    private QrCodeHelper bitmapGenerator;
    /**
     * Created only in development mode, like handler; startQrSyncCheck runs its two repeating
     * tasks on it.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> fakeBitmapFuture;
    private ScheduledFuture<?> thumbnailFuture;
    /**
     * Bound to the looper of the thread that built the presenter; holds the 20-second timeout of
     * the QR check.
     */
    private Handler handler;

    /**
     * Single worker thread for camera commands, so start, stop and the media wait never overlap.
     * Once shut down by onPause or cancelAndClose it cannot be restarted.
     */
    private final ExecutorService executor;

    private final Handler mainHandler;

    private final MetaInfoDao metaInfoDao;
    private final TelemetryPositionDao gaugeDao;
    private final SegmentDao positionDao;
    private final BleManager locationProvider;

    /**
     * Row id of the MetaInfo for the current recording, 0 until createTelemetryEntities stores the
     * insert result. Volatile because a background thread writes it while the location callback
     * and gauge saves read it.
     */
    private volatile long metaInfoId;

    /**
     * Wall-clock milliseconds taken when the shutter turns on and off; finishRecording copies both
     * into the MetaInfo row.
     */
    private long recordingStartTime, recordingStopTime;
    /**
     * Set when audio reports state 1; 0 means audio never started on this presenter.
     */
    private long audioStartTime;
    /**
     * Audio file path from an AudioStateEvent of state 4 or 5; null until one arrives.
     */
    private String audioPath;
    /**
     * At most one deferred navigation step, a newer one replacing an older one. Read and written
     * only under the presenter's lock.
     */
    private State pendingState;

    /**
     * Six gauge-position entities reused for every recording; createTelemetryEntities links them
     * to each new MetaInfo and updateGauge moves them.
     */
    private final TelemetryPosition distanceEntity;
    private final TelemetryPosition altitudeEntity;
    private final TelemetryPosition elevationEntity;
    private final TelemetryPosition maxSpeedEntity;
    private final TelemetryPosition dateTimeEntity;
    private final TelemetryPosition speedometerEntity;

    /**
     * Replaced by each startTelemetry call and read from onLocationChanged, hence volatile.
     */
    private volatile TelemetryBitmapGenerator telemetryRenderer;
    /**
     * Last shutter state seen; CAMERA_SHUTTER events act only when they differ from it.
     */
    private volatile boolean shutterOn = false;

    /**
     * Last values shown; the empty string and the -1 values make the first real reading count as a
     * change.
     */
    private String countDownTimerText = "";
    private long videoAvailableSeconds = -1;
    private int batteryPercentage = -1;

    /**
     * Whether the screen is in the background; accessed only under the presenter's lock.
     */
    private boolean inBackground;

    /**
     * Set once by cancelAndClose. Every retry loop and wait loop checks it and returns.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * True only while the latest startTelemetry found telemetry enabled with one of its checked
     * gauges on; gates renderer updates in onLocationChanged.
     */
    private AtomicBoolean telemetryActive = new AtomicBoolean(false);
    /**
     * Set when a shutter start is queued; a HiLight success arriving while it is set only clears
     * it instead of showing the tagged notice.
     */
    private boolean hiLightPending;

    /**
     * Builds all collaborators eagerly from App singletons and creates one entity per gauge type
     * with its type already set. scheduler and handler are created only in development mode, and
     * the QR-sync methods depend on them.
     */
    public RecordingPresenter(CameraPreviewView view) {
        this.view = view;

        this.mainHandler = new Handler(Looper.getMainLooper());

        eventBus = MainThreadBus.getInstance();
        camera = App.getInstance().getGoProApi();
        settingsManager = new VideoPreferencesStore(App.getInstance());
        bitmapGenerator = new QrCodeHelper();
        executor = Executors.newSingleThreadExecutor();
        metaInfoDao = AppDatabase.getInstance(App.getInstance()).metaInfoDao();
        positionDao = AppDatabase.getInstance(App.getInstance()).telemetryDao();
        gaugeDao = AppDatabase.getInstance(App.getInstance()).telemetryPositionDao();
        locationProvider = BleManager.getInstance();

        distanceEntity = new TelemetryPosition();
        distanceEntity.setType(TelemetryGaugeType.DISTANCE);
        altitudeEntity = new TelemetryPosition();
        altitudeEntity.setType(TelemetryGaugeType.ALTITUDE);
        elevationEntity = new TelemetryPosition();
        elevationEntity.setType(TelemetryGaugeType.ELEVATION);
        maxSpeedEntity = new TelemetryPosition();
        maxSpeedEntity.setType(TelemetryGaugeType.MAX_SPEED);
        dateTimeEntity = new TelemetryPosition();
        dateTimeEntity.setType(TelemetryGaugeType.DATE_TIME);
        speedometerEntity = new TelemetryPosition();
        speedometerEntity.setType(TelemetryGaugeType.SPEEDOMETER);

        if (App.getInstance().isDevelopmentMode()) {
            // Two threads, one for each repeating task of startQrSyncCheck.
            scheduler = Executors.newScheduledThreadPool(2);
            handler = new Handler();
        }
    }

    /**
     * Null-safe access to the underlying camera object.
     */
    public GoProCamera getCamera() {
        return camera == null ? null : camera.getCamera();
    }

    public void startShutter() {
        tryStartShutter();
    }

    /**
     * Order on the executor: connection check, switch to video mode if needed, SD card check, then
     * the shutter request. A missing connection, failed mode change or unavailable SD card shows a
     * dialog and ends the attempt; a refused shutter request sleeps 500 ms and queues the whole
     * sequence again, so it keeps retrying until success or cancellation.
     */
    private void tryStartShutter() {
        Timber.i("tryToStartShutter() => trying to start shutter");

        // execute after shutdown throws RejectedExecutionException. onPause and cancelAndClose
        // shut the executor down.
        if (!executor.isShutdown() && !executor.isTerminated()) {
            // Set before the task is queued so it is already true when the result of the automatic
            // tag at recording start comes back.
            hiLightPending = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A lost connection ends the attempt with a dialog and no retry.
                    if (camera == null) {
                        Timber.i("tryToStartShutter() => No connection to GoPro");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showWarningDialog("No connection", true);
                            }
                        });

                        return;
                    }

                    // The flag is checked between camera calls so a cancel stops the sequence at
                    // the next step.
                    if (cancelled.get()) {
                        return;
                    } else if (!camera.isVideoMode() && !camera.setVideoMode()) {

                        Timber.i("tryToStartShutter() => Couldn't change camera mode to video, should be done manually");

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view.getContext() != null) {
                                    view.showWarningDialog(view.getContext().getString(R.string.camera_change_to_video_failed_message), true);
                                }
                            }
                        });

                        return;
                    }

                    if (cancelled.get()) {
                        return;
                    } else if (!camera.isSdCardAvailable()) {
                        Timber.i("tryToStartShutter() => SD card is full, camera can't be started");

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view.getContext() != null) {
                                    view.showWarningDialog(view.getContext().getString(R.string.sd_card_is_full_title), true);
                                }
                            }
                        });

                        return;
                    }

                    Timber.i("startShutter() => trying to start shutter");

                    // Success ends the task with no further work here.
                    if (!camera.setShutter(true)) {
                        if (cancelled.get()) {
                            return;
                        }

                        try {
                            // Pause before retrying; an interrupt is only printed and the retry
                            // still goes ahead.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // retry the whole start sequence unless cancelled meanwhile
                        if (cancelled.get()) {
                            return;
                        } else {
                            tryStartShutter();
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues a shutter-off request; like tryStartShutter, each refusal sleeps 500 ms and queues a
     * fresh attempt until the camera accepts or cancellation. Nothing is queued once the executor
     * is shut down.
     */
    public void stopShutter() {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Timber.i("stopShutter() => trying to stop shutter");

                    // Without a camera call, a shutter-off CameraInfoEvent is posted so that
                    // subscribers see the shutter as off.
                    if (camera == null || !camera.isShutterOn()) {
                        // Built locally so that, with no camera or the shutter already off,
                        // onCameraInfoChanged still sees the off state and, if it had shutterOn
                        // true, takes the stop time and stops recording in the view.
                        CameraInfo info = new CameraInfo(CameraInfo.Type.CAMERA_SHUTTER);
                        info.setShutterOn(false);
                        eventBus.post(new CameraInfoEvent(info));

                        return;
                    } else if (!camera.setShutter(false)) {
                        if (cancelled.get()) {
                            return;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // retry unless cancelled meanwhile
                        if (cancelled.get()) {
                            return;
                        } else {
                            stopShutter();
                        }
                    }
                }
            });
        }
    }

    /**
     * Records the start before any camera event arrives: shutterOn is set first, so a later
     * CAMERA_SHUTTER event reporting on finds no change and does not repeat the start time,
     * HiLight tag and row creation.
     */
    public void startRecording() {
        shutterOn = true;
        recordingStartTime = System.currentTimeMillis();
        tagHiLightMoment();
        createTelemetryEntities();
    }

    /**
     * Asks the camera directly rather than using the cached shutterOn field.
     */
    public boolean isShutterOn() {
        return camera != null && camera.isShutterOn();
    }

    public boolean isHilightSupported() {
        return camera != null && camera.isHilightSupported();
    }

    public boolean isTelemetryEnabled() {
        return settingsManager.getAppSettings().isTelemetryEnabled();
    }

    /**
     * Only the stored flag changes here; while registered, this presenter receives the bus event
     * and rebuilds telemetry, which then sets telemetryActive false and clears the gauges.
     */
    public void disableTelemetry() {
        settingsManager.setTelemetryEnabled(false);

        eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
    }

    /**
     * Turns telemetry on, flips the gauge at index frameCount as toggleTelemetryGauge does, and
     * asks for high-accuracy location updates delivered to onLocationChanged.
     */
    public void enableTelemetry(int frameCount) {
        settingsManager.setTelemetryEnabled(true);
        toggleTelemetryGauge(frameCount);

        locationProvider.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationProvider.setLocationListener(this);
    }

    /**
     * Without a camera the request is dropped silently.
     */
    public void tagHiLightMoment() {
        if (camera != null) {
            camera.hiLightMoment();
        }
    }

    /**
     * Reads the camera's count directly; videoAvailableSeconds is not updated, so the next
     * VIDEO_AVAILABLE event compares against the old value.
     */
    public void refreshRemainingTime() {
        if (camera != null) {
            showRemainingTime(camera.getVideoAvailableCount());
        }
    }

    /**
     * A success arriving while hiLightPending is set only clears the flag; one arriving afterwards
     * shows the tagged notice.
     */
    @Subscribe
    public void onHiLightMomentCommandSuccess(HiLightSucceededEvent event) {
        Timber.i("onHiLightMomentCommandSuccess() => hiLight succeed");

        if (!hiLightPending) {
            view.showHiLightTagged();
        }

        hiLightPending = false;
    }

    /**
     * Re-enables the tag button and clears hiLightPending, so the next success shows the notice.
     */
    @Subscribe
    public void onHiLightMomentCommandFailure(HiLightFailedEvent event) {
        Timber.i("onHiLightMomentFailure() => hiLight failed");

        view.reenableTagButton();

        hiLightPending = false;
    }

    /**
     * Each case compares the new value with the cached one and touches the view only on a change,
     * so repeated identical events do nothing.
     */
    @Subscribe
    public void onCameraInfoChanged(CameraInfoEvent event) {
        CameraInfo info = event.getCameraInfo();
        switch (info.getType()) {
            case BATTERY:
                int newBatteryPercentage = info.getBatteryPercentage();

                // batteryPercentage starts at -1, so the first real reading is always shown.
                if (batteryPercentage != newBatteryPercentage) {
                    batteryPercentage = newBatteryPercentage;
                    view.showBatteryPercentage(batteryPercentage);
                }
                break;

            case VIDEO_AVAILABLE:
                long videoAvailable = info.getVideoAvailable();
                if (videoAvailableSeconds != videoAvailable) {
                    videoAvailableSeconds = videoAvailable;
                    showRemainingTime(videoAvailableSeconds);
                }

                break;

            case CAMERA_SHUTTER:

                boolean newShutterOn = info.isShutterOn();
                // Only a real change acts. Turning on sets up the start time, HiLight tag and
                // telemetry rows as startRecording does; turning off takes the stop time and, with
                // telemetry on, lowers location priority and removes the listener.
                if (shutterOn != newShutterOn) {
                    shutterOn = newShutterOn;
                    if (newShutterOn) {
                        recordingStartTime = System.currentTimeMillis();
                        tagHiLightMoment();

                        createTelemetryEntities();

                        view.onVideoRecordingStarted();
                        Timber.i("onCameraInfoChanged => shutter event received: shutter changed to : On");
                    } else {
                        recordingStopTime = System.currentTimeMillis();
                        if (isTelemetryEnabled()) {
                            Timber.i("previewPresenter => stop location updates");
                            // Same lowered priority that onPause uses while a camera link is up;
                            // removing the listener stops updates reaching this presenter.
                            locationProvider.setPriority(102);
                            locationProvider.setLocationListener(null);
                        }
                        // After a cancel, cancelAndClose handles navigation, so capture is not
                        // stopped through the view here.
                        if (!cancelled.get()) {
                            view.onVideoRecordingStopped();
                        }
                        Timber.i("onCameraInfoChanged => shutter event received: shutter changed to : Off");
                    }
                }

                break;

            case COUNT_DOWN_TIMER:
                String countDownTimer = info.getCountDownTimer();
                if (!countDownTimerText.equals(countDownTimer)) {
                    countDownTimerText = countDownTimer;

                    // In the front-facing recording mode the countdown is stored but not shown.
                    if (view.getRecordingMode() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        view.showRecordingTime(countDownTimerText);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * The camera SDK keeps the time left in minutes: 125 becomes 2 hours and 5 minutes.
     */
    private void showRemainingTime(long videoAvailableSeconds) {
        // The count is narrowed to int and split by 60 into minutes and seconds: 125 becomes 2 and
        // 5.
        int seconds = (int) videoAvailableSeconds;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        view.showRemainingTime(minutes, seconds);
    }

    /**
     * Registers for bus events and, with telemetry on, reattaches the high-accuracy location
     * listener that onPause removed.
     */
    public void onResume() {
        eventBus.register(this);

        if (isTelemetryEnabled()) {
            locationProvider.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationProvider.setLocationListener(this);
        }
    }

    /**
     * ExecutorService shutdown is permanent. After the first pause, tryStartShutter, stopShutter
     * and the auto download step in finalizeRecording do nothing on this presenter because of
     * their isShutdown checks. Location updates stop entirely only when no camera link is up;
     * otherwise they continue at priority 102.
     */
    public void onPause() {
        eventBus.unregister(this);

        executor.shutdown();
        locationProvider.setLocationListener(null);
        if (camera == null || (!camera.isWifiConnected() && !camera.isFallbackConnected())) {
            locationProvider.stopUpdates();
        } else {
            locationProvider.setPriority(102);
        }

        // scheduler exists only in development mode.
        if (scheduler != null && !scheduler.isTerminated()) {
            scheduler.shutdown();
        }
    }

    public void startAudioService() {
        // Only sends the start command; nothing here waits for a result.
        RecordingCommands.sendStartCommand(App.getInstance());
    }

    public void stopAudioService() {
        RecordingCommands.sendStopCommand(App.getInstance());
    }

    /**
     * State 1 records the audio start time. States 4 and 5 deliver the file path used by
     * finishRecording and cancelAndClose.
     */
    @Subscribe
    public void onAudioRecordingStatusChanged(AudioStateEvent event) {
        int state = event.getState();
        switch (state) {
            case 1:
                audioStartTime = System.currentTimeMillis();
                view.onAudioRecordingStarted(event.getAudioSource());
                break;
            // State 3 is accepted and changes nothing.
            case 3:

                break;
            case 4:
            case 5:
                audioPath = event.getFilePath();
                view.onAudioRecordingStopped();
                break;

            default:
                // default do nothing particular
        }
    }

    @Subscribe
    public void onAudioRecordingStatsChanged(AudioDataEvent event) {
        // The waveform is drawn even when the view has no context; only the time text needs one.
        view.showAudioWaveform(event.getData());

        long currentRecordingLength = event.getTimestamp();

        // The timestamp is treated as seconds and split into hours, minutes and seconds: 3725
        // gives 1 hour, then 125 leaves 2 minutes and 5 seconds.
        final long hours = currentRecordingLength / 3600;
        currentRecordingLength %= 3600;

        final long minutes = currentRecordingLength / 60;
        final long seconds = currentRecordingLength % 60;

        if (view.getContext() != null) {
            view.showRecordingTime(view.getContext().getString(R.string.media_duration_as_string_value, hours, minutes, seconds));
        }
    }

    /**
     * TELEMETRY_CHANGED, posted by this class's toggle and disable methods, needs non-null
     * settings and refreshes icons before rebuilding the renderer for the current preview height;
     * TELEMETRY_MEASURE only rebuilds it.
     */
    @Subscribe
    public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
        switch (event.getKey()) {
            case ADVANCED_MIX_SYNC:
                final AppSettings appSettings = event.getSettings();
                if (appSettings != null && appSettings.isAdvancedMixSyncEnabled()) {

                }
                break;

            case TELEMETRY_CHANGED:
                if (event.getSettings() != null) {
                    view.refreshTelemetryIcons();
                    startTelemetry(view.getPreviewHeight());
                }
                break;
            case TELEMETRY_MEASURE:
                startTelemetry(view.getPreviewHeight());
                break;
            default:
                break;
        }
    }

    /**
     * On BackgroundExecutor, inserts a new MetaInfo, stores its id, then inserts one row per gauge
     * linked to it. Each shutter-on runs this again, so each recording gets a new MetaInfo while
     * the same six entity objects are reused.
     */
    private void createTelemetryEntities() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MetaInfo metaInfo = new MetaInfo();
                metaInfo.setTelemetryEnabled(isTelemetryEnabled());

                metaInfoId = metaInfoDao.insert(metaInfo);
                Timber.i("created metaInfo with id: %s", metaInfoId);

                distanceEntity.setMetaInfoId(metaInfoId);
                altitudeEntity.setMetaInfoId(metaInfoId);
                elevationEntity.setMetaInfoId(metaInfoId);
                maxSpeedEntity.setMetaInfoId(metaInfoId);
                dateTimeEntity.setMetaInfoId(metaInfoId);
                speedometerEntity.setMetaInfoId(metaInfoId);

                // Ids go back to 0 so that, until the inserts below return, saveGaugeEntity skips
                // database updates to the previous recording's rows; gauge x and y set on an
                // entity go into its insert.
                distanceEntity.setId(0L);
                altitudeEntity.setId(0L);
                elevationEntity.setId(0L);
                maxSpeedEntity.setId(0L);
                dateTimeEntity.setId(0L);
                speedometerEntity.setId(0L);

                long distanceId = gaugeDao.insert(distanceEntity);
                long altitudeId = gaugeDao.insert(altitudeEntity);
                long elevationId = gaugeDao.insert(elevationEntity);
                long maxSpeedId = gaugeDao.insert(maxSpeedEntity);
                long dateTimeId = gaugeDao.insert(dateTimeEntity);
                long speedoMeterId = gaugeDao.insert(speedometerEntity);

                // The returned row ids are stored so saveGaugeEntity can update these rows. Until
                // then getId() stays 0.
                distanceEntity.setId(distanceId);
                altitudeEntity.setId(altitudeId);
                elevationEntity.setId(elevationId);
                maxSpeedEntity.setId(maxSpeedId);
                dateTimeEntity.setId(dateTimeId);
                speedometerEntity.setId(speedoMeterId);

                Timber.i("created telemetryPositionEntities");
            }
        });
    }

    public TelemetrySettings getTelemetrySettings() {
        return settingsManager.getTelemetrySettings();
    }

    /**
     * Builds a new renderer sized by frameSize whose callback hands finished bitmaps to the view,
     * then decides whether location updates should feed it. The checks cover track route,
     * altitude, elevation, date and time and speedometer, so with only max speed or distance on
     * the gauges are cleared.
     */
    public void startTelemetry(int frameSize) {
        TelemetrySettings telemetrySettings = getTelemetrySettings();

        telemetryRenderer = new TelemetryBitmapGenerator(App.getInstance(), telemetrySettings, frameSize, new TelemetryBitmapGenerator.TelemetryBitmapsCallback() {
            @Override
            public void onBitmapsReady(Bitmap speedometerRenderer,
                                       Bitmap dateRenderer,
                                       Bitmap maxSpeedRenderer,
                                       Bitmap distanceRenderer,
                                       Bitmap trackRouteRenderer,
                                       Bitmap altitudeRenderer) {
                view.showTelemetryGauges(speedometerRenderer,
                        dateRenderer,
                        maxSpeedRenderer,
                        distanceRenderer,
                        trackRouteRenderer,
                        altitudeRenderer);
            }
        });

        if (isTelemetryEnabled() && (telemetrySettings.isTrackRouteEnabled() ||
                telemetrySettings.isAltitudeEnabled() ||
                telemetrySettings.isElevationEnabled() ||
                telemetrySettings.isDateTimeEnabled() ||
                telemetrySettings.isSpeedometerEnabled())) {
            telemetryActive.set(true);
        } else {
            telemetryActive.set(false);
            view.showTelemetryGauges(null, null, null, null, null, null);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // A Telemetry row is stored only while recording and after createTelemetryEntities has
        // stored a MetaInfo id; earlier updates are only used for rendering.
        if (metaInfoId > 0 && shutterOn) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    positionDao.insert(new Telemetry(metaInfoId,
                            location.getLatitude(),
                            location.getLongitude(),
                            location.getAltitude(),
                            location.getSpeed(),
                            location.getTime()));
                }
            });
        }

        // Independent of storage: the renderer gets every update while telemetry is active.
        if (telemetryActive.get() && telemetryRenderer != null) {
            telemetryRenderer.update(location.getLatitude(),
                    location.getLongitude(),
                    location.getAltitude(),
                    location.getSpeed(),
                    location.getTime());
        }
    }

    /**
     * On BackgroundExecutor, copies start and stop times, plus the audio path and start time when
     * present, into the current MetaInfo row, then hands it to finalizeRecording. When getById
     * finds no row, it only navigates back or defers that.
     */
    public void finishRecording(final boolean ignoreAutoDownloadAndMix) {
        Timber.i("recordingFinished => finish recording is called with ignoreAutoDownloadAndMix : %s", ignoreAutoDownloadAndMix);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MetaInfo metaInfo = metaInfoDao.getById(metaInfoId);

                if (metaInfo != null) {
                    metaInfo.setVideoStartDate(recordingStartTime);
                    metaInfo.setVideoEndDate(recordingStopTime);

                    if (audioPath != null && !audioPath.isEmpty()) {
                        metaInfo.setAudioPath(audioPath);
                    }
                    // 0 means audio never started, so the stored value is left alone.
                    if(audioStartTime != 0) {
                        metaInfo.setAudioStartDate(audioStartTime);
                    }
                    metaInfoDao.update(metaInfo);

                    finalizeRecording(metaInfo, ignoreAutoDownloadAndMix);
                } else {
                    updateMetaInfo(metaInfo);

                    // While inBackground is true, navigation is stored in pendingState and run
                    // later by setInBackground(false).
                    navigateBackOrDefer();

                    return;
                }
            }
        });
    }

    /**
     * With ignoreAutoDownloadAndMix set it saves the row and goes back. Otherwise Wi-Fi is
     * required: without it a warning is shown and no navigation follows; with it the executor
     * waits for the camera's media, fetches the latest file and either opens the download-and-mix
     * flow or goes back.
     */
    private void finalizeRecording(final MetaInfo metaInfo, final boolean ignoreAutoDownloadAndMix) {
        if (!ignoreAutoDownloadAndMix) {
            if (camera.isWifiConnected()) {
                // Returns quietly after onPause or cancelAndClose, since the executor can no
                // longer take tasks.
                if (executor.isShutdown() || executor.isTerminated()) {
                    return;
                }

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 500 ms for at most 20 sleeps, about 10 seconds: i runs from
                        // 20 down to 0, logging at 20, 15, 10 and 5, and breaks at 0 before
                        // sleeping. A cancel ends the task at once.
                        for (int i = 20; !camera.isMediaAvailable(); i--) {
                            if (cancelled.get()) {
                                return;
                            }

                            if ((i != 0) && (i % 5) == 0) {
                                Timber.i("recordingFinished() => media is not available yet... waiting a little bit");
                            }

                            if (i <= 0) {
                                break;
                            }

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        Timber.i("tryToRetrieveRecordedVideoMetaData() => after wait => isMediaAvailable: %s", camera.isMediaAvailable());

                        // Still unavailable after the wait: warn and stop without navigating.
                        if (!camera.isMediaAvailable()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view.getContext() != null) {
                                        view.showWarningDialog(view.getContext().getString(R.string.mixing_video_loading_failed_message), true);
                                    }
                                }
                            });

                            return;
                        }

                        camera.fetchLatestMedia(new BleCallback<CameraMediaProxy>() {
                            @Override
                            public void onSuccess(CameraMediaProxy mediaProxy) {
                                // File id, chapter number and first HiLight time tie the row to
                                // the file on the camera.
                                metaInfo.setFileIdInCamera(mediaProxy.getFileId());
                                metaInfo.setFileChapterNumberInCamera(mediaProxy.getChapterNumber());
                                metaInfo.setFirstHighlightDate(mediaProxy.getFirstHilightTag());

                                updateMetaInfo(metaInfo);

                                if (settingsManager.getAppSettings().isAutoDownloadAndMix()) {
                                    // Without a low-resolution version the full file is the only
                                    // choice; with one, full resolution is chosen only when the
                                    // setting is High, otherwise the proxy keeps its own value.
                                    if (!mediaProxy.isHasLrv()) {
                                        mediaProxy.setHighRes(true);
                                    } else if (settingsManager.getAppSettings().getVideoAutoDownloadResolution() == VideoAutoDownloadResolution.High) {
                                        mediaProxy.setHighRes(true);
                                    }

                                    Timber.i("tryToRetrieveRecordedVideoMetaData() => should go on with automatic work flow");

                                    // Same lock as setInBackground, so checking inBackground and
                                    // parking pendingState cannot interleave with a return to the
                                    // foreground.
                                    synchronized (RecordingPresenter.this) {
                                        if (inBackground) {
                                            pendingState = new MixState(view.getFragmentManager(), Collections.singleton(mediaProxy), 2, audioPath, isTelemetryEnabled());
                                        } else {
                                            // True when billing, unlimited downloads or remaining
                                            // free downloads allow it; the download queue then
                                            // opens with the screen locked to portrait, otherwise
                                            // the view is told capture stopped.
                                            if (shouldDeferMix()) {
                                                view.lockPortraitOrientation();
                                                FragmentNavigator.showDownloadQueue(view.getFragmentManager(), Collections.singleton(mediaProxy), 2, audioPath, isTelemetryEnabled());
                                            } else {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.showCaptureStopped();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    updateMetaInfo(metaInfo);

                                    navigateBackOrDefer();

                                    return;
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                updateMetaInfo(metaInfo);

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (view.getContext() != null) {
                                            view.showWarningDialog(view.getContext().getString(R.string.mixing_video_loading_failed_message), true);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                updateMetaInfo(metaInfo);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getContext() != null) {
                            view.showWarningDialog(view.getContext().getString(R.string.camera_no_wifi_connection_message), true);
                        }
                    }
                });
            }
        } else {
            updateMetaInfo(metaInfo);

            navigateBackOrDefer();
        }
    }

    /**
     * Asynchronous save on BackgroundExecutor; a null row is ignored.
     */
    private void updateMetaInfo(final MetaInfo metaInfo) {
        if (metaInfo == null) {
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                metaInfoDao.update(metaInfo);
            }
        });
    }

    /**
     * compareAndSet lets only the first call act. A new thread shuts the executor and waits up to
     * 5 seconds for queued camera tasks, which check the flag, then stops the shutter if still on,
     * discards unfinished front-camera audio and navigates back or defers that.
     */
    public void cancelAndClose() {
        Timber.i("cancelAndClose() => cancel and close is called (manually)");

        if (cancelled.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                int attempts = 0;

                @Override
                public void run() {
                    // From here on no camera command can be queued.
                    executor.shutdown();

                    try {
                        executor.awaitTermination(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Asks the camera itself, not the cached flag.
                    if (isShutterOn()) {
                        stopRecordingWithRetries();
                    }

                    // Sends the discard command when the front camera was used, audio recording had
                    // started, and no file path has arrived yet from an AudioStateEvent of state 4
                    // or 5.
                    if (view.getRecordingMode() == Camera.CameraInfo.CAMERA_FACING_FRONT
                            && audioStartTime > 0
                            && audioPath == null) {
                        RecordingCommands.sendDiscardCommand(App.getInstance());
                    }

                    // Navigation follows even when stopping the shutter failed.
                    navigateBackOrDefer();
                }

                // attempts counts refusals and is checked before each request, so up to six
                // setShutter(false) calls are made, 500 ms apart, before the manual-stop warning
                // appears. A success or a missing camera ends the retries.
                private void stopRecordingWithRetries() {
                    if (camera == null) {
                        return;
                    }

                    if (attempts > 5) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showWarningDialog("Unable to stop recording, please do it manually", false);
                            }
                        });

                        return;
                    }

                    if (camera.setShutter(false)) {

                    } else {
                        attempts++;

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        stopRecordingWithRetries();
                    }
                }
            }).start();
        }
    }

    /**
     * Returning to the foreground runs the parked step once and clears it; going to the background
     * only sets the flag.
     */
    public void setInBackground(boolean inBackground) {
        synchronized (this) {
            this.inBackground = inBackground;

            if (!inBackground && pendingState != null) {
                pendingState.navigate();
                pendingState = null;
            }
        }
    }

    /**
     * Goes back now or, while the screen is in the background, leaves the step for
     * setInBackground(false). Both run under the lock that setInBackground takes.
     */
    private synchronized void navigateBackOrDefer() {
        if (inBackground) {
            pendingState = new NavigateBackState(view.getFragmentManager());
        } else {
            FragmentNavigator.popBackStackIfAny(view.getFragmentManager());
        }
    }

    /**
     * Deferred back navigation bound to the FragmentManager captured when it was parked; navigate
     * passes it to State's navigateBack.
     */
    private static class NavigateBackState extends State {
        private final FragmentManager fragmentManager;

        NavigateBackState(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void navigate() {
            navigateBack(fragmentManager);
        }
    }

    /**
     * Keeps the download-queue arguments so the queue opens later with the values captured when
     * the step was parked, including the audio path at that moment.
     */
    private static class MixState extends State {
        private final FragmentManager fragmentManager;
        private final Set<CameraMediaProxy> proxies;
        private final int mixMode;
        private final String filePath;
        private final boolean includeTelemetry;

        MixState(FragmentManager fragmentManager, Set<CameraMediaProxy> proxies, int mixMode, String filePath, boolean includeTelemetry) {
            this.fragmentManager = fragmentManager;
            this.proxies = proxies;
            this.mixMode = mixMode;
            this.filePath = filePath;
            this.includeTelemetry = includeTelemetry;
        }

        @Override
        public void navigate() {
            FragmentNavigator.showDownloadQueue(fragmentManager, proxies, mixMode, filePath, includeTelemetry);
        }
    }

    /**
     * Check if it is possible to mix without deferring the actual mix.
     */
    private boolean shouldDeferMix() {
        // True when the user has in-app billing, downloads are not limited, or free plus bonus
        // downloads exceed those used. Example: 3 free and 1 bonus with 3 used gives 4 > 3, true;
        // with 4 used it is false unless one of the first two holds.
        RemoteConfigFlags flags = new RemoteConfigFlags();
        FreeUserLimitation freeLimit = settingsManager.getFreeUserLimitation();

        return settingsManager.isInAppBilling() ||
                !flags.isDownloadsLimited() ||
                flags.getFreeDownloadsCount() + freeLimit.getBonusDownloadCount() > freeLimit.getDownloadCount();
    }

    /**
     * Needs both the stored setting and development mode.
     */
    public boolean isAdvancedMixEnabled() {
        return settingsManager.getAppSettings().isAdvancedMixSyncEnabled() && App.getInstance().isDevelopmentMode();
    }

    /**
     * Development mode only. Shows a QR code carrying a timestamp every 200 ms, scans camera
     * preview frames for it, and on a match stores the time offset in the MetaInfo row; the check
     * ends after 20 seconds. A repeat call cancels the previous tasks first.
     */
    public void startQrSyncCheck(final int width, final int height) {
        if (!App.getInstance().isDevelopmentMode()) {
            return;
        }

        if (fakeBitmapFuture != null) {
            fakeBitmapFuture.cancel(false);
        }

        // Encoded once as the fallback shown when a fresh code takes too long to encode.
        final Bitmap fakeBitmap = bitmapGenerator.encodeQrCode("Fake_" + Long.toString(System.currentTimeMillis()), width, height);

        final AtomicLong elapsed = new AtomicLong(0L);

        fakeBitmapFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // The code carries the current time plus the previous encode duration in
                // milliseconds; the new duration is stored for the next run and for the choice
                // below.
                final Bitmap bitmap = bitmapGenerator.encodeQrCode("Myk_" + String.valueOf(System.currentTimeMillis() + elapsed.get()), width, height);
                long stop = System.currentTimeMillis();
                elapsed.set(stop - start);

                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A code that took 100 ms or more to encode is replaced by the
                            // fallback.
                            if (elapsed.get() < 100) {
                                view.showQrCode(bitmap);
                            } else {
                                view.showQrCode(fakeBitmap);
                            }
                        }
                    });
                }
            }
        }, 0, 200, TimeUnit.MILLISECONDS);

        // Clears any earlier timeout before setting a new 20-second one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishOverlay();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissQrCodeDialog();
                    }
                });
            }
        }, 20000);

        if (thumbnailFuture != null) {
            thumbnailFuture.cancel(false);
        }

        thumbnailFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // A null frame is skipped until the next run 200 ms later.
                Bitmap bitmap = view.captureFrame();
                if (bitmap == null) {
                    return;
                }

                final Long decodedTime = bitmapGenerator.decodeQrCode(bitmap, "Myk_");
                if (decodedTime != null) {
                    MetaInfo metaInfo = metaInfoDao.getById(metaInfoId);
                    if (metaInfo != null) {
                        metaInfo.setLocked(true);
                        // Revision is the seconds between the decoded QR time and recording start:
                        // 1000012500 against a start of 1000000000 gives 12.
                        metaInfo.setRevision((decodedTime - recordingStartTime) / 1000);
                        metaInfoDao.update(metaInfo);
                    }

                    // Verified notice after 1 s; overlay stopped and dialog closed after 1.5 s.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.showQrCodeVerified();
                            Toast.makeText(view.getContext(), "" + String.valueOf(decodedTime), Toast.LENGTH_LONG).show();
                        }
                    }, 1000);

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopOverlay();

                            view.dismissQrCodeDialog();
                        }
                    }, 1500);

                    // The scanning task cancels itself after the first decoded code.
                    thumbnailFuture.cancel(false);
                }
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    public void stopOverlay() {
        if (App.getInstance().isDevelopmentMode()) {
            finishOverlay();
        }
    }

    /**
     * Expects both futures to have been scheduled by startQrSyncCheck. Marks the current
     * MetaInfo row as archived.
     */
    private void finishOverlay() {
        if (App.getInstance().isDevelopmentMode()) {
            handler.removeCallbacksAndMessages(null);

            fakeBitmapFuture.cancel(false);
            thumbnailFuture.cancel(false);

            // Runs whether the check ended by timeout or through stopOverlay after a match.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MetaInfo metaInfo = metaInfoDao.getById(metaInfoId);
                    if (metaInfo != null) {
                        metaInfo.setArchived(true);
                        metaInfoDao.update(metaInfo);
                    }
                }
            });
        }
    }

    /**
     * frameCount picks the gauge: 0 date and time, 1 speedometer, 2 elevation, 3 altitude, 4 track
     * route; other values do nothing. Each case flips the stored flag and, only when the setter
     * returns true, posts TELEMETRY_CHANGED and sets overlay visibility at the same index.
     */
    public void toggleTelemetryGauge(int frameCount) {
        TelemetrySettings telemetrySettings = settingsManager.getTelemetrySettings();

        switch (frameCount) {
            case 0:
                boolean isDateTimeEnabled = !telemetrySettings.isDateTimeEnabled();
                if (settingsManager.setDateTimeEnabled(isDateTimeEnabled)) {
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
                    view.setOverlayVisible(0, isDateTimeEnabled);
                }
                break;
            case 1:
                boolean isSpeedometerEnabled = !telemetrySettings.isSpeedometerEnabled();
                if (settingsManager.setSpeedometerEnabled(isSpeedometerEnabled)) {
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
                    view.setOverlayVisible(1, isSpeedometerEnabled);
                }
                break;
            case 2:
                boolean isElevationGraphEnabled = !telemetrySettings.isElevationEnabled();
                if (settingsManager.setElevationEnabled(isElevationGraphEnabled)) {
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
                    view.setOverlayVisible(2, isElevationGraphEnabled);
                }
                break;
            case 3:
                boolean isAltitudeGraphEnabled = !telemetrySettings.isAltitudeEnabled();
                if (settingsManager.setAltitudeEnabled(isAltitudeGraphEnabled)) {
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
                    view.setOverlayVisible(3, isAltitudeGraphEnabled);
                }
                break;
            case 4:
                boolean isRouteGraphEnabled = !telemetrySettings.isTrackRouteEnabled();
                if (settingsManager.setTrackRouteEnabled(isRouteGraphEnabled)) {
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, settingsManager.getAppSettings()));
                    view.setOverlayVisible(4, isRouteGraphEnabled);
                }
                break;
        }
    }

    /**
     * Moves the matching reused entity; any other type is ignored.
     */
    public void updateGauge(float x, float y, TelemetryGaugeType type) {
        switch (type) {
            case DISTANCE:
                saveGaugeEntity(distanceEntity, x, y);
                break;
            case ALTITUDE:
                saveGaugeEntity(altitudeEntity, x, y);
                break;
            case ELEVATION:
                saveGaugeEntity(elevationEntity, x, y);
                break;
            case MAX_SPEED:
                saveGaugeEntity(maxSpeedEntity, x, y);
                break;
            case DATE_TIME:
                saveGaugeEntity(dateTimeEntity, x, y);
                break;
            case SPEEDOMETER:
                saveGaugeEntity(speedometerEntity, x, y);
                break;
            default:
                break;
        }
    }

    /**
     * The new position always stays on the entity, but is written only when both the MetaInfo id
     * and the entity's row id exist, that is, once createTelemetryEntities has finished for this
     * recording.
     */
    private void saveGaugeEntity(final TelemetryPosition positionEntity, float x, float y) {
        positionEntity.setGaugeX(x);
        positionEntity.setGaugeY(y);

        if (metaInfoId > 0 && positionEntity.getId() > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    gaugeDao.update(positionEntity);
                }
            });
        }
    }
}

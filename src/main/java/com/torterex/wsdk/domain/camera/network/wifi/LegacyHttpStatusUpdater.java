/*
 * Polls a camera over legacy HTTP on one background thread and copies the results into a
 * GoProCamera, recording which field groups changed so that observers are notified once per pass.
 * doStart creates the single-thread scheduled executor if needed and starts UpdateCameraState.
 * That runnable runs every registered poll task, then schedules itself again 500 ms later until
 * the executor is shut down or its thread is interrupted. fetchState reads the bacpac status first
 * and fetches settings only if that read succeeds and the camera is on. The settings fetch goes
 * through a strategy chosen by model id, and the synchronized update methods add to one shared
 * EnumSet that is flushed in a finally block.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.os.SystemClock;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.SettingHelper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Camera status updater using legacy HTTP polling */
public class LegacyHttpStatusUpdater extends StatusUpdaterBase {
    public static final String TAG = LegacyHttpStatusUpdater.class.getSimpleName();
    /**
     * The source of every HTTP read in this class: the bacpac status, basic settings, extended
     * settings and secondary settings.
     */
    private final LegacyCameraCommandSender mConnection;
    private final String mNetworkIdentifier;

    /**
     * True only until the first updateFieldsExtended pass of this instance finishes, so the OTA
     * reconnect check runs once per updater no matter which strategy triggers it.
     */
    private boolean mIsFirstSettingsCall = true;

    /**
     * The strategies are built once per updater and reused on every poll, so state held inside
     * them, such as IndonesiaCameraStatus.mFirstUpdate, persists across passes.
     */
    private final CameraStatusStrategy mHero2Strategy = new Hero2CameraStatus();
    private final CameraStatusStrategy mMavericksStrategy = new MavericksCameraStatus();
    private final CameraStatusStrategy mIndonesiaStrategy = new IndonesiaCameraStatus();

    /**
     * Used only to derive remaining space from the photos-available count as a long: space =
     * 6667.667 * photos + 12288, truncated. For example, 100 photos gives 666766.7 + 12288 =
     * 679054.7, stored as 679054.
     */
    static private final double MAGIC_NUMBER = 6667.667;
    static private final int MAGIC_OFFSET = 12288;
    /**
     * A photos-on-card value equal to this (65535) makes isSDMissing report no card.
     */
    static private final long SD_MISSING = 0xFFFF;

    /**
     * Null until doStart, and null again after doStop, so each start after a stop gets a new
     * executor.
     */
    private ScheduledExecutorService mPollExecutor;
    /**
     * Copy-on-write, so tasks can be added or removed from other threads while the poll thread
     * iterates over a snapshot of the list.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<Callable<Void>>();

    /**
     * The camera name also serves as the network id that getNetworkId returns.
     */
    LegacyHttpStatusUpdater(Context context, String cameraName,
            IDisconnectionMonitor connectionMonitor, LegacyCameraCommandSender commandSender, boolean updatePhotosAvailableUsingMagicCalculation) {
        super(context, connectionMonitor, GpNetworkType.WIFI, cameraName, updatePhotosAvailableUsingMagicCalculation);

        mConnection = commandSender;
        mNetworkIdentifier = cameraName;
    }

    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    @Override
    public void registerStatus(ICameraStatusCommand statusCommand) {
        // The command is registered with this updater before the base class, and unregisterStatus
        // undoes the two steps in reverse order.
        statusCommand.register(this);

        super.registerStatus(statusCommand);
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand statusCommand, boolean cancelOustandingRequests) {
        super.unregisterStatus(statusCommand, cancelOustandingRequests);

        statusCommand.unregister(this);
    }

    @Override
    protected void doStart() {
        checkForExecutorCreation();
        // The first pass runs immediately, and each pass after that is scheduled by
        // UpdateCameraState itself.
        mPollExecutor.schedule(new UpdateCameraState(mPollExecutor), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void doStop() {
        if (mPollExecutor != null) {
            Log.i(TAG, "shutdown polling");

            mPollExecutor.shutdownNow();
            // Clearing the field lets a later doStart create a fresh executor. The poll thread
            // reschedules only on the executor it was started with.
            mPollExecutor = null;
        }
    }

    @Override
    public boolean supportsStatus(int status) {
        // Only status id 1 is reported as supported.
        return status == 1;
    }

    public void addPollTask(Callable<Void> callable) {
        mPollTasks.add(callable);
    }

    public void removePollTask(Callable<Void> callable) {
        mPollTasks.remove(callable);
    }

    /**
     * Keeps the executor it was scheduled on rather than reading mPollExecutor, so a chain started
     * before doStop ends when its own executor shuts down, even if a new executor has been created
     * since.
     */
    private class UpdateCameraState implements Runnable {
        private final ScheduledExecutorService mExecutor;

        UpdateCameraState(ScheduledExecutorService executor) {
            mExecutor = executor;
        }

        @Override
        public void run() {
            // A single try covers the whole loop, so an exception from one task skips the
            // remaining tasks for this pass; the failure is logged and rescheduling still happens.
            try {
                for (Callable<Void> callable : mPollTasks) {
                    callable.call();
                }
            } catch (Throwable t) {
                Log.e(TAG, "poll fail", t);
            }
            // shutdownNow interrupts the worker and marks the executor shut down, and either
            // condition ends the chain. The 500 ms delay counts from the end of a pass, so the
            // real period is the pass duration plus 500 ms.
            if (!Thread.currentThread().isInterrupted() && !mExecutor.isShutdown()) {
                mExecutor.schedule(this, 500, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Maps the legacy mode ints in CameraMode to CameraModes. Photo and video are refined by the
     * camera's current settings, so those settings must already be applied, which
     * updateGeneralFields does first. Any unmatched value, such as 6 or -1, gives Unknown.
     */
    private CameraModes parseMode(GoProCamera camera, int mode) {
        CameraModes cameraMode;

        switch (mode) {
        case CameraMode.CAM_MODE_BURST:
            cameraMode = CameraModes.Burst;
            break;

        case CameraMode.CAM_MODE_PHOTO:
            if (SettingHelper.isContinuousShotEnabled(camera)) {
                cameraMode = CameraModes.ContinuousShot;
            } else {
                cameraMode = CameraModes.Photo;
            }
            break;

        case CameraMode.CAM_MODE_PLAYBACK:
            cameraMode = CameraModes.Playback;

            break;

        case CameraMode.CAM_MODE_SELF_TIMER:
            cameraMode = CameraModes.SelfTimer;
            break;

        case CameraMode.CAM_MODE_TIMELAPSE:
            cameraMode = CameraModes.TimeLapse;
            break;

        case CameraMode.CAM_MODE_SETTINGS:
            cameraMode = CameraModes.Settings;
            break;

        case CameraMode.CAM_MODE_DUAL_MODE:
            cameraMode = CameraModes.DualHero;
            break;

        case CameraMode.CAM_MODE_VIDEO:
            if (SettingHelper.isPhotoPlusVideoEnabled(camera)) {
                cameraMode = CameraModes.VideoPlusPhoto;
            } else {
                cameraMode = CameraModes.Video;
            }
            break;

        default:
            cameraMode = CameraModes.Unknown;
            break;
        }
        return cameraMode;
    }

    /**
     * Polls the bacpac status and, if the camera is on, the camera settings, then notifies observers of changed fields
     * 
     * @param camera
     */
    public void fetchState(GoProCamera camera) {
        // Collects changes from both the bacpac phase and the settings phase, and is passed by
        // reference into every update method.
        EnumSet<CameraFields> fieldChanges = EnumSet.noneOf(CameraFields.class);

        camera.setPreviewSupported(true);

        try {
            try {
                // always check BacPac Status
                final BacPacStatus s = mConnection.getBacpacStatus();
                updateFields(camera, s, fieldChanges);

                // Waits 10 ms after a successful bacpac read before any settings request is made.
                SystemClock.sleep(10);
            } catch (Exception ex) {
                Log.w(TAG, "FAIL: BacPac Status not received", ex);
                return;
            }

            // isCameraOn now reflects the power state that updateFields just wrote, so a camera
            // that has just turned off gets its CameraPower notification without a settings
            // request.
            if (!camera.isCameraOn()) {
                return;
            }

            // The strategy is chosen again on every pass from the current model id.
            final CameraStatusStrategy statusStrategy = updateCameraStatusStrategy(camera.getModel());

            statusStrategy.getCameraSettings(camera, fieldChanges);

        } finally {
            // Observers are notified only when something changed. Because this runs in finally,
            // early returns and exceptions thrown by a strategy still deliver the changes
            // collected so far.
            if (fieldChanges.size() > 0) {
                camera.notifyObservers(fieldChanges);
            }
        }
    }

    /**
     * Fetches given BacPacStatus object for changed fields to put on given camera object
     * 
     * @param aCamera
     * @param s
     * @param fieldChanges
     */
    private synchronized void updateFields(GoProCamera aCamera, BacPacStatus s, EnumSet<CameraFields> fieldChanges) {
        // Save values that are based on the bacpac (many are set in the camera's settings)
        if (s == null) {
            return;
        }

        // gen groups attachment, RSSI and power changes under the single CameraPower flag.
        boolean gen = false;

        boolean cameraAttachedChanged = (s.isCameraAttached() != aCamera.isCameraAttached());
        if (cameraAttachedChanged) {
            gen = true;
            aCamera.setCameraAttached(s.isCameraAttached());
        }

        if (aCamera.getWifiLevel() != s.getRSSI()) {
            aCamera.setWifiLevel(s.getRSSI());
            gen = true;
        }

        boolean isCameraPowerOn = s.isCameraPowerOn();
        boolean cameraPowerChanged = (isCameraPowerOn != aCamera.isCameraOn());
        if (cameraPowerChanged) {
            gen = true;
            Log.d(TAG, String.format("Camera Power changed from %s to %s", aCamera.isCameraOn(), isCameraPowerOn));
            aCamera.setCameraOn(isCameraPowerOn);

            // When power goes off, the dependent states are cleared here. The ready checks below
            // then compare the status against these cleared values, so a status that still reports
            // ready sets them back and adds CameraReady.
            if (!isCameraPowerOn) {
                aCamera.setCameraAttached(false);
                aCamera.setBOSSReady(false);
                aCamera.setCameraReady(false);
                aCamera.setBooleanSetting("is_preview_active", false);
                aCamera.setBooleanSetting("is_preview_available", true);
                aCamera.setLocateOn(false);
            }
        }

        if (gen) {
            Log.d(TAG, "bacpac fields changed");
            fieldChanges.add(CameraFields.CameraPower);
        }

        // gen is reset so the readiness group gets its own CameraReady flag.
        gen = false;

        if (s.isCameraReady() != aCamera.isCameraReady()) {
            aCamera.setCameraReady(s.isCameraReady());
            gen = true;
        }

        if (s.isBOSSReady() != aCamera.isBOSSReady()) {
            aCamera.setBOSSReady(s.isBOSSReady());
            gen = true;
        }

        if (gen) {
            fieldChanges.add(CameraFields.CameraReady);
        }

        // A battery change is reported under BatteryLevelsAndTime.
        int pct = s.getBacPacBattery();
        if (aCamera.getBacPacBatteryLevel() != pct) {
            aCamera.setBacPacBatteryLevel(pct);
            fieldChanges.add(CameraFields.BatteryLevelsAndTime);
        }
    }

    /**
     * Fetches definitions from CamFields bag and updates given camera object with any changed fields
     * 
     * @param fields
     * @param anyFieldChanged
     */
    private synchronized void updateGeneralFields(GoProCamera camera, CamFields fields, EnumSet<CameraFields> anyFieldChanged) {
        // The settings bag is applied before parseMode so that the continuous-shot and
        // photo-plus-video checks see this pass's values.
        boolean generalSettingFieldChanged = camera.updateSettings(fields.getSettingsBag(), anyFieldChanged);

        // try mode (derived from several pieces of info)
        CameraModes mode = parseMode(camera, fields.getMode());
        if (camera.getMode() != mode) {
            camera.setMode(mode);
            anyFieldChanged.add(CameraFields.Mode);
            generalSettingFieldChanged = true;
        }

        if (fields.getSettingsBag().containsKey("is_preview_available")) {
            // Busy is the inverse of preview availability: a value of 0 or below means busy, and
            // above 0 means not busy. If the key is absent, the previous busy state is kept.
            boolean cameraBusy = fields.getSettingsBag().get("is_preview_available").intValue() > 0 ? false : true;
            if (cameraBusy != camera.isCameraBusy()) {
                camera.setCameraBusy(cameraBusy);
                generalSettingFieldChanged = true;
            }
        }

        // locate
        if (camera.isLocateOn() != fields.isLocateOn()) {
            camera.setLocateOn(fields.isLocateOn());
            generalSettingFieldChanged = true;
        }

        // shutter
        boolean shutterState = fields.isShutterOn();
        // Uses the busy state updated above, so in Burst mode the shutter stays reported as on
        // until preview becomes available again.
        if (camera.getMode() == CameraModes.Burst) {
            // burst mode shutter on doesn't represent shutter_on from HTTP, but is correct for SDK purposes
            shutterState = shutterState || camera.isCameraBusy();
        }
        if (camera.isShutterOn() != shutterState) {
            camera.setShutterOn(shutterState);
            generalSettingFieldChanged = true;
        }

        // sdcard
        camera.setSdCardStatus(SdCardStatus.OK);

        if (camera.getPhotosOnCard() != fields.getPhotosOncard()) {
            camera.setPhotosOnCard(fields.getPhotosOncard());
            generalSettingFieldChanged = true;
        }

        if (camera.getPhotosAvailable() != fields.getPhotosAvailable()) {
            generalSettingFieldChanged = true;

            camera.setPhotosAvailable(fields.getPhotosAvailable());

            // Remaining space is recalculated only when the photos-available count changes.
            camera.setRemainingSpace((long) ((MAGIC_NUMBER * camera.getPhotosAvailable()) + MAGIC_OFFSET));
        }

        if (camera.getVideoAvailable() != fields.getVideoAvailable()) {
            generalSettingFieldChanged = true;

            camera.setVideoAvailable(fields.getVideoAvailable());
        }

        // Checked on every pass, after the counts above: full wins over missing.
        if (isSDMissing(camera.getPhotosOnCard())) {
            camera.setSdCardStatus(SdCardStatus.Missing);
        }
        if (isSDFull(camera.getPhotosAvailable(), camera.getVideoAvailable())) {
            camera.setSdCardStatus(SdCardStatus.Full);
        }

        if (camera.getVideoOnCard() != fields.getVideoOncard()) {
            generalSettingFieldChanged = true;

            camera.setVideoOnCard(fields.getVideoOncard());
        }

        // Any general change flags both General and GeneralExtended.
        if (generalSettingFieldChanged) {
            anyFieldChanged.add(CameraFields.General);
            anyFieldChanged.add(CameraFields.GeneralExtended);
        }
    }

    /**
     * Full only when both counts are exactly zero.
     */
    private static boolean isSDFull(long photosAvail, long videoAvail) {
        return ((photosAvail == 0) && (videoAvail == 0));
    }

    private static boolean isSDMissing(long photosOn) {
        return photosOn == SD_MISSING;
    }

    /**
     * Fetches definitions from CamFields bag and updates given camera object with any changed fields
     * 
     * @param fields
     * @param fieldChanges
     */
    private synchronized void updateFieldsExtended(GoProCamera camera, CamFields fields, EnumSet<CameraFields> fieldChanges) {
        // Applies the general fields first, including the settings bag and the mode.
        updateGeneralFields(camera, fields, fieldChanges);

        Map<String, Number> settings = fields.getSettingsBag();

        // things extra to general fields go here

        boolean changedExtended = camera.updateSettings(settings, fieldChanges);

        if (camera.isProtuneDefaultVideo() != fields.isProtuneDefault()) {
            camera.setIsProtuneDefaultVideo(fields.isProtuneDefault());
            changedExtended = true;
        }

        // The photo and multishot Protune defaults are forced to true, so they count as a change
        // only on the pass where they flip.
        if (!camera.isProtuneDefaultPhoto()) {
            camera.setIsProtuneDefaultPhoto(true);
            changedExtended = true;
        }

        if (!camera.isProtuneDefaultMultishot()) {
            camera.setIsProtuneDefaultMultishot(true);
            changedExtended = true;
        }

        // Expects "camera/LO" to be present in the bag; a missing key makes get return null and
        // intValue throw, and the exception propagates up through fetchState.
        boolean loopingOn = settings.get("camera/LO").intValue() > 0;
        if (camera.isLoopingOn() != loopingOn) {
            // Toggling is equivalent to assigning loopingOn, because this branch runs only when
            // the two values differ.
            camera.setIsLoopingOn(!camera.isLoopingOn());
            changedExtended = true;
        }

        final int playBackPos = legacyPlaybackPositionToSeconds(fields.getPlaybackPos());
        if (camera.getPlayBackPosition() != playBackPos) {
            camera.setPlayBackPosition(playBackPos);
            changedExtended = true;

            // The multishot countdown is kept equal to the playback position, but is updated only
            // when the position changes.
            camera.setMultiShotCountdown(playBackPos);
        }

        // OtaReconnectFailed can only be added on this updater's first extended-settings pass, and
        // only if the camera is in OTA mode at that moment.
        if (mIsFirstSettingsCall) {
            if (camera.isInOtaMode()) {
                fieldChanges.add(CameraFields.OtaReconnectFailed);
            }
        }

        if (changedExtended) {
            fieldChanges.add(CameraFields.GeneralExtended);
        }

        // Cleared after the first pass whether or not OTA was reported.
        mIsFirstSettingsCall = false;
    }

    /**
     * Reads hours, minutes and seconds from the top three bytes and ignores the low byte. For
     * example, 0x01020300 gives 1*3600 + 2*60 + 3 = 3723 seconds.
     */
    private static int legacyPlaybackPositionToSeconds(long playBackPosLegacy) {
        final int lastFrame = (int)playBackPosLegacy;
        final int hour = (lastFrame & 0xFF000000) >> 24;
        final int mins = (lastFrame & 0x00FF0000) >> 16;
        final int sec = (lastFrame & 0x0000FF00) >> 8;

        return (hour * 60 * 60) + (mins * 60) + sec;
    }

    /**
     * Fetches definitions from Map bag and updates given camera object with any changed fields
     * 
     * @param fields
     * @param fieldChanges
     */
    private synchronized void updateSecondaryCameraSettings(GoProCamera camera, Map<String, Number> fields, EnumSet<CameraFields> fieldChanges) {
        if (camera.updateSettings(fields, fieldChanges)) {
            fieldChanges.add(CameraFields.GeneralExtended);
        }
    }

    /**
     * Model 1: reads basic settings and applies only the general fields. A failed fetch is logged
     * and returns, so the bacpac changes already collected still get notified.
     */
    public class Hero2CameraStatus implements CameraStatusStrategy {
        @Override
        public void getCameraSettings(GoProCamera camera, EnumSet<CameraFields> fieldChanges) {
            CamFields s;

            try {
                s = mConnection.getCameraSettings();
            } catch (Exception ex) {
                Log.w(TAG, "FAIL: Camera Settings not received", ex);
                return;
            }

            if (s != null) {
                updateGeneralFields(camera, s, fieldChanges);
            }
        }
    }

    /**
     * Models 2 to 4: reads extended settings and applies them through updateFieldsExtended.
     */
    public class MavericksCameraStatus implements CameraStatusStrategy {
        @Override
        public void getCameraSettings(GoProCamera camera, EnumSet<CameraFields> fieldChanges) {
            CamFields s;

            try {
                s = mConnection.getCameraSettingsExtended();
            } catch (Exception ex) {
                Log.w(TAG, "FAIL: Camera Settings not received", ex);
                return;
            }

            if (s != null) {
                updateFieldsExtended(camera, s, fieldChanges);
            }
        }
    }

    /**
     * Any other model: runs the shared Mavericks strategy first, then fetches secondary settings
     * only when the camera reports that it is 3D ready.
     */
    public class IndonesiaCameraStatus implements CameraStatusStrategy {

        /**
         * Set to false after the first non-null secondary result.
         */
        private boolean mFirstUpdate = true;

        @Override
        public void getCameraSettings(GoProCamera camera, EnumSet<CameraFields> fieldChanges) {
            mMavericksStrategy.getCameraSettings(camera, fieldChanges);

            if (!camera.is3dReady()) {
                return;
            }

            Map<String, Number> results;

            try {
                results = mConnection.getSecondaryCameraSettings();
            } catch (Exception ex) {
                Log.w(TAG, "FAIL: Secondary Camera Settings not received", ex);
                return;
            }

            if (results != null) {
                updateSecondaryCameraSettings(camera, results, fieldChanges);
                if (mFirstUpdate) {
                    mFirstUpdate = false;
                }
            }
        }
    }

    /**
     * Lazily creates a single-threaded scheduler whose one thread is named
     * "gp_status_poll_legacy". It does nothing if an executor already exists.
     */
    private void checkForExecutorCreation() {
        if (mPollExecutor == null) {
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "gp_status_poll_legacy");
                }
            };
            mPollExecutor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        }
    }

    /**
     * Model 1 selects Hero2, 2 to 4 select Mavericks, and any other id, including 0 or a negative
     * id, falls through to Indonesia.
     */
    private CameraStatusStrategy updateCameraStatusStrategy(int id) {
        switch (id) {
        case 1:
            return mHero2Strategy;

        case 2:
        case 3:
        case 4:
            return mMavericksStrategy;

        }

        return mIndonesiaStrategy;
    }

    /**
     * Implementations fetch settings for one pass and add the changed field groups to the shared
     * set. The shown implementations log fetch failures and return instead of throwing.
     */
    public interface CameraStatusStrategy {
        public void getCameraSettings(GoProCamera camera, EnumSet<CameraFields> fieldChanges);
    }

    /**
     * Legacy camera mode values
     * 
     */
    public static class CameraMode {
        /**
         * No constant is defined for 6, and parseMode has no case for CAM_MODE_UNKNOWN, so both 6
         * and -1 reach its default branch and become Unknown.
         */
        public static final int CAM_MODE_VIDEO = 0;
        public static final int CAM_MODE_PHOTO = 1;
        public static final int CAM_MODE_BURST = 2;
        public static final int CAM_MODE_TIMELAPSE = 3;
        public static final int CAM_MODE_SELF_TIMER = 4;
        public static final int CAM_MODE_PLAYBACK = 5;
        public static final int CAM_MODE_SETTINGS = 7;
        public static final int CAM_MODE_DUAL_MODE = 8;
        public static final int CAM_MODE_UNKNOWN = -1;
    }
}

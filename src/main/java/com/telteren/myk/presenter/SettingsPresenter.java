/*
 * Backs a settings screen that mixes app preferences, camera settings and support tools. Setters
 * write to the preference store, and for some keys, only when the write succeeds, post an
 * AdvancedMixSyncEvent whose fresh AppSettings holds just the changed field, so other subscribed
 * presenters can refresh. Camera setters call the controller asynchronously and report through
 * view callbacks. Bus handlers keep the form's value texts, row visibility and camera section in
 * step with camera info, settings events and network loss, but only between register() and
 * unregister().
 */
package com.telteren.myk.presenter;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.event.NetworkDisconnectedEvent;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.camera.connection.CameraController;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.SupportMailer;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.SettingsView;
import com.squareup.otto.Subscribe;

import java.io.File;

public class SettingsPresenter {
    private final SettingsView view;

    private final MainThreadBus eventBus;

    private final CameraConnectionApi cameraController;
    private final VideoPreferencesStore settingsStore;
    private final MediaStorage mediaFileStore;

    public SettingsPresenter(SettingsView view) {
        this.view = view;

        this.eventBus = MainThreadBus.getInstance();

        // Fetched once from the application singleton. isWifiConnected and isCameraConnected
        // return false when it is null.
        this.cameraController = App.getInstance().getGoProApi();
        this.settingsStore = new VideoPreferencesStore(view.getContext());
        this.mediaFileStore = new MediaStorage(view.getContext());
    }

    public void sendLogFileToSupport() {
        // The log file comes from media storage and is handed, with the view's context, to the
        // mail helper.
        File logFile = mediaFileStore.getLogFile();

        SupportMailer.sendFileByMail(view.getContext(), logFile);
    }

    public AppSettings getAppSettings() {
        return settingsStore.getAppSettings();
    }

    public CameraSettings getCameraSettings() {
        return cameraController.getCameraSettings();
    }

    public boolean isWifiConnected() {
        return cameraController != null && cameraController.isWifiConnected();
    }

    public boolean isCameraConnected() {
        return cameraController != null && cameraController.isCameraOn();
    }

    /**
     * The event is posted only when the store reports success, so a failed write leaves other
     * screens unchanged, and the store's result is returned either way.
     */
    public boolean setAutoDownloadAndMix(boolean checked) {
        boolean success = settingsStore.setAutoDownloadAndMix(checked);

        if(success) {
            // A new AppSettings with only this flag set is sent, not the full stored settings.
            // Subscribers read only the field that matches the event key.
            AppSettings appSettings = new AppSettings();
            appSettings.setAutoDownloadAndMix(checked);

            AdvancedMixSyncEvent appSettingsChangedEvent =
                    new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.AUTO_DOWNLOAD_AND_MIX, appSettings);
            eventBus.post(appSettingsChangedEvent);
        }

        return success;
    }

    /**
     * These two writes post no event, so other screens learn of them only by reading the store
     * again.
     */
    public boolean setDeleteTempVideoFiles(boolean checked) {
        return settingsStore.setDeleteTempVideoFiles(checked);
    }

    public boolean setUseBluetoothHeadsetIfConnected(boolean checked) {
        return settingsStore.setUseBluetoothHeadsetIfConnected(checked);
    }

    public void setCameraBooleanSetting(boolean checked) {
        // The result arrives later through the callback, not as a return value, and the view is
        // told through onLocateCameraResult.
        cameraController.setLocateCamera(checked, new CameraController.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                view.onLocateCameraResult(success);
            }
        });
    }

    public void setCameraDateTime(long value) {
        // The value is passed to the controller as is, and its success or failure goes to
        // onSetDateTimeResult.
        cameraController.setDateTime(value, new CameraController.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                view.onSetDateTimeResult(success);
            }
        });
    }

    public boolean setManualMix(boolean checked) {
        return settingsStore.setManualMix(checked);
    }

    /**
     * TelemetrySettings are saved before the flag and regardless of its outcome. The
     * TELEMETRY_CHANGED event, which TelemetryEnabledPresenter handles, goes out only on success.
     */
    public boolean setTelemetryEnabled(boolean checked) {
        TelemetrySettings telemetrySettings = new TelemetrySettings(checked);
        settingsStore.saveTelemetrySettings(telemetrySettings);
        boolean success = settingsStore.setTelemetryEnabled(checked);

        if(success) {
            AppSettings appSettings = new AppSettings();
            appSettings.setTelemetryEnabled(checked);

            AdvancedMixSyncEvent appSettingsChangedEvent =
                        new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_CHANGED, appSettings);
            eventBus.post(appSettingsChangedEvent);
        }

        return success;
    }

    /**
     * Posted with the ADVANCED_MIX_SYNC key. This presenter's own onAppSettingsChanged has no case
     * for that key, so it ignores the event.
     */
    public boolean setAdvancedMixSyncEnabled(boolean checked) {
        boolean success = settingsStore.setAdvancedMixSyncEnabled(checked);

        if(success) {
            AppSettings appSettings = new AppSettings();
            appSettings.setAdvancedMixSyncEnabled(checked);

            AdvancedMixSyncEvent appSettingsChangedEvent =
                    new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.ADVANCED_MIX_SYNC, appSettings);
            eventBus.post(appSettingsChangedEvent);
        }

        return success;
    }


    /////////////
    // EVENTS  //
    /////////////

    @Subscribe
    public void onCameraInfoChanged(CameraInfoEvent event) {
        CameraInfo changedInfo = event.getCameraInfo();

        // Value cases put text into a row, and availability cases with the same key number show or
        // hide that row. Types not listed here are ignored.
        switch (event.getCameraInfo().getType()) {
            case VIDEO_RESOLUTION:  // key = 2
                String videoResolutionValue = changedInfo.getVideoResolution();
                view.setResolutionText(videoResolutionValue);
                break;
            case VIDEO_FPS:         // key = 3
                String videoFpsValue = changedInfo.getVideoFPS();
                view.setFpsText(videoFpsValue);
                break;
            case VIDEO_FOV:         // key = 4
                String videoFovValue = changedInfo.getVideoFov();
                view.setFieldOfViewText(videoFovValue);
                break;
            case VOICE_CONTROL:     // key = 7
                String voiceControlValue = changedInfo.getVoiceControl();
                view.setVoiceControlText(voiceControlValue);
                break;
            case LED_BLINK:         // key = 8
                String ledBlinkValue = changedInfo.getLedBlink();
                view.setLedBlinkText(ledBlinkValue);
                break;
            case ORIENTATION:       // key = 9
                String orientationValue = changedInfo.getOrientation();
                view.setOrientationText(orientationValue);
                break;
            case BEEPS:             // key = 10
                String beepValue = changedInfo.getBeep();
                view.setBeepsText(beepValue);
                break;
            // Each availability case passes the boolean straight to the matching row, so false
            // hides the row even if its value text was set.
            case VIDEO_RESOLUTION_AVAILABILITY: // key = 2
                boolean videoResolutionAvailabilityValue = changedInfo.isVideoResolutionAvailable();
                view.setResolutionRowVisible(videoResolutionAvailabilityValue);
                break;
            case VIDEO_FPS_AVAILABILITY:        // key = 3
                boolean videoFpsAvailabilityValue = changedInfo.isVideoFPSAvailable();
                view.setFpsRowVisible(videoFpsAvailabilityValue);
                break;
            case VIDEO_FOV_AVAILABILITY:        // key = 4
                boolean videoFovAvailabilityValue = changedInfo.isVideoFovAvailable();
                view.setFieldOfViewRowVisible(videoFovAvailabilityValue);
                break;
            case VOICE_CONTROL_AVAILABILITY:    // key = 7
                boolean voiceControlAvailabilityValue = changedInfo.isVoiceControlAvailable();
                view.setVoiceControlRowVisible(voiceControlAvailabilityValue);
                break;
            case LED_BLINK_AVAILABILITY:        // key = 8
                boolean ledBlinkAvailabilityValue = changedInfo.isLedBlinkAvailable();
                view.setLedBlinkRowVisible(ledBlinkAvailabilityValue);
                break;
            case ORIENTATION_AVAILABILITY:      // key = 9
                boolean orientationAvailabilityValue = changedInfo.isOrientationAvailable();
                view.setOrientationRowVisible(orientationAvailabilityValue);
                break;
            case BEEPS_AVAILABILITY:            // key = 10
                boolean beepsAvailabilityValue = changedInfo.isBeepsAvailable();
                view.setBeepsRowVisible(beepsAvailabilityValue);
                break;
            // Power changes affect the form only while isWifiConnected() is true. Otherwise they
            // are ignored.
            case CAMERA_POWER:
                boolean powerOn = changedInfo.isCameraPowerOn();
                // Checks the Wi-Fi link at the moment the event arrives, not when the power state
                // changed.
                if(isWifiConnected()) {
                    if (powerOn) {
                        view.showCameraSettings();
                    } else {
                        view.hideCameraSettings();
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
        AdvancedMixSyncEvent.AppSettingsChangeType changeType = event.getKey();
        // This handler reacts to events posted by other presenters, such as a resolution or
        // measure change. Events with a null AppSettings are dropped.
        switch (changeType) {
            case VIDEO_AUTO_DOWNLOAD_RESOLUTION:
                AppSettings resolutionSettings = event.getSettings();
                if (resolutionSettings != null) {
                    view.setVideoResolution(resolutionSettings.getVideoAutoDownloadResolution());
                }
                break;
            case TELEMETRY_MEASURE:
                AppSettings telemetrySettings = event.getSettings();
                if (telemetrySettings != null) {
                    view.setMeasureUnit(telemetrySettings.getMeasureType());
                }
                break;
        }
    }

    @Subscribe
    public void onNetworkDisconnected(NetworkDisconnectedEvent networkDisconnectedEvent) {
        // The camera section is hidden only if the other link is also down: Wi-Fi after a BLE
        // loss, the fallback after a Wi-Fi loss.
        switch (networkDisconnectedEvent.getNetworkType()) {
            case BLE:
                if(!cameraController.isWifiConnected()) {
                    view.hideCameraSettings();
                }
                break;
            case WIFI:
                if (!cameraController.isFallbackConnected()) {
                    view.hideCameraSettings();
                }
                break;
        }
    }

    /**
     * Registering lets this presenter receive its own posted events as well, which
     * onAppSettingsChanged ignores for the keys it has no case for.
     */
    public void register() {
        this.eventBus.register(this);
    }

    public void unregister() {
        this.eventBus.unregister(this);
    }

}

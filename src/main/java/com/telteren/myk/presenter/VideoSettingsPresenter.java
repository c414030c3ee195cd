/*
 * Backs a profile form for auto-download resolution, telemetry measure units and camera video
 * settings. The two app setters write to the preference store and, on success, post an
 * AdvancedMixSyncEvent with just the changed field, which other registered presenters pick up.
 * Camera values come from the shared controller: getCameraSettingKey turns a numeric type into a
 * setting key for use with applyCameraSetting, and camera info events push new values into the
 * form's fields.
 */
package com.telteren.myk.presenter;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.ProfileFieldView;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.squareup.otto.Subscribe;

public class VideoSettingsPresenter {

    private final ProfileFieldView view;

    private final MainThreadBus eventBus;

    private final CameraConnectionApi cameraController;
    private final VideoPreferencesStore settingsStore;

    public VideoSettingsPresenter(ProfileFieldView view) {
        this.view = view;

        this.eventBus = MainThreadBus.getInstance();

        this.cameraController = App.getInstance().getGoProApi();
        this.settingsStore = new VideoPreferencesStore(view.getContext());
    }

    public CameraSettings getCameraSettings() {
        return cameraController == null ? null : cameraController.getCameraSettings();
    }

    /**
     * Returns the store's result, and the event is posted only when it is true, so subscribers
     * never see a resolution that failed to save.
     */
    public boolean setVideoAutoDownloadResolution(VideoAutoDownloadResolution selectedResolution) {
        boolean success = settingsStore.setVideoAutoDownloadResolution(selectedResolution);

        if(success) {
            AppSettings appSettings = new AppSettings();
            // The event's AppSettings holds only the resolution. AutoDownloadPresenter and
            // SettingsPresenter read that field for this key.
            appSettings.setVideoAutoDownloadResolution(selectedResolution);

            AdvancedMixSyncEvent appSettingsChangedEvent =
                    new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.VIDEO_AUTO_DOWNLOAD_RESOLUTION, appSettings);
            eventBus.post(appSettingsChangedEvent);
        }

        return success;
    }

    /**
     * Follows the same write-then-post rule with the TELEMETRY_MEASURE key, which
     * SettingsPresenter turns into a new measure unit on its form.
     */
    public boolean setTelemetryMeasure(MeasureType selectedMeasureType) {
        boolean success = settingsStore.setTelemetryMeasure(selectedMeasureType);

        if(success) {
            AppSettings appSettings = new AppSettings();
            appSettings.setTelemetryMeasure(selectedMeasureType);

            AdvancedMixSyncEvent appSettingsChangedEvent =
                    new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.TELEMETRY_MEASURE, appSettings);
            eventBus.post(appSettingsChangedEvent);
        }

        return success;
    }

    /**
     * Unlike getCameraSettings, this calls the controller without a null check and returns its
     * boolean result as is.
     */
    public boolean applyCameraSetting(String key, SettingOption option) {
        return cameraController.applySetting(key, option);
    }

    public AppSettings getAppSettings() {
        return settingsStore.getAppSettings();
    }

    /**
     * The numbers match the key comments in onCameraInfoChanged. For example, 3 reads the current
     * settings' video FPS entry and returns its key. Each call fetches fresh camera settings from
     * the controller.
     */
    public String getCameraSettingKey(int type) {
        switch (type) {
            case 2:
                return cameraController.getCameraSettings().getVideoResolution().getKey();
            case 3:
                return cameraController.getCameraSettings().getVideoFPS().getKey();
            case 4:
                return cameraController.getCameraSettings().getVideoFov().getKey();
            case 7:
                return cameraController.getCameraSettings().getVoiceControl().getKey();
            case 8:
                return cameraController.getCameraSettings().getLedBlink().getKey();
            case 9:
                return cameraController.getCameraSettings().getOrientation().getKey();
            case 10:
                return cameraController.getCameraSettings().getBeeps().getKey();
            default:
                // Any number other than 2, 3, 4, 7, 8, 9 or 10 is rejected.
                throw new IllegalArgumentException("No such type");
        }
    }

    /////////////
    // EVENTS  //
    /////////////

    @Subscribe
    public void onCameraInfoChanged(CameraInfoEvent event) {
        CameraInfo changedInfo = event.getCameraInfo();

        switch (event.getCameraInfo().getType()) {
            case VIDEO_RESOLUTION:  // key = 2
                String videoResolutionValue = changedInfo.getVideoResolution();
                view.onVideoResolutionChanged(videoResolutionValue);
                break;
            case VIDEO_FPS:         // key = 3
                String videoFpsValue = changedInfo.getVideoFPS();
                view.onVideoFpsChanged(videoFpsValue);
                break;
            case VIDEO_FOV:         // key = 4
                String videoFovValue = changedInfo.getVideoFov();
                // Only the first character is shown, so "abc" becomes "a". The value must not be
                // empty, because substring(0, 1) needs at least one character.
                String footerText = videoFovValue.substring(0, 1);
                view.onVideoFovChanged(footerText);
                break;
            case VOICE_CONTROL:     // key = 7
                String voiceControlValue = changedInfo.getVoiceControl();
                view.onVoiceControlChanged(voiceControlValue);
                break;
            case LED_BLINK:         // key = 8
                String ledBlinkValue = changedInfo.getLedBlink();
                view.onLedBlinkChanged(ledBlinkValue);
                break;
            case ORIENTATION:       // key = 9
                String orientationValue = changedInfo.getOrientation();
                view.onOrientationChanged(orientationValue);
                break;
            case BEEPS:             // key = 10
                String beepValue = changedInfo.getBeep();
                view.onBeepsChanged(beepValue);
                break;
        }
    }

    /**
     * Until this is called, the form gets no camera info events and keeps whatever values it was
     * given last.
     */
    public void register() {
        this.eventBus.register(this);
    }

    public void unregister() {
        this.eventBus.unregister(this);
    }

}

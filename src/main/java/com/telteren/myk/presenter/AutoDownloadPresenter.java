/*
 * Keeps an auto-download screen in step with camera state and app settings. It reads and writes
 * settings through a preference store built from the view's context, and reads camera state from
 * the application-wide camera connection object. It updates the view only from bus events: camera
 * info changes select picker values or show and hide the pickers, settings events refresh the
 * download toggles, and network loss hides the pickers. Handlers run only between register() and
 * unregister(), so the owner must call them in pairs.
 */
package com.telteren.myk.presenter;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.event.NetworkDisconnectedEvent;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.CameraSettings;
import com.telteren.myk.model.VideoAutoDownloadResolution;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.VideoDownloadView;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.squareup.otto.Subscribe;

public class AutoDownloadPresenter {

    private final VideoDownloadView view;

    private final MainThreadBus eventBus;

    private final CameraConnectionApi cameraController;
    private final VideoPreferencesStore settingsStore;

    public AutoDownloadPresenter(VideoDownloadView view) {
        this.view = view;

        this.eventBus = MainThreadBus.getInstance();

        // Taken from the application singleton once, at construction. Only getCameraSettings and
        // isCameraConnected check it for null, returning null or false.
        this.cameraController = App.getInstance().getGoProApi();
        this.settingsStore = new VideoPreferencesStore(view.getContext());
    }

    public AppSettings getAppSettings() {
        return settingsStore.getAppSettings();
    }

    public CameraSettings getCameraSettings() {
        return cameraController == null ? null : cameraController.getCameraSettings();
    }

    /**
     * "Connected" here means the controller reports isCameraOn(). It is false when there is no
     * controller.
     */
    public boolean isCameraConnected() {
        return cameraController != null && cameraController.isCameraOn();
    }

    /**
     * Writes straight to the store and posts no bus event, so other subscribed screens are not
     * told of this change.
     */
    public void setAutoDownloadAndMix(boolean checked) {
        settingsStore.setAutoDownloadAndMix(checked);
    }

    public void setVideoAutoDownloadResolution(VideoAutoDownloadResolution selectedResolution) {
        settingsStore.setVideoAutoDownloadResolution(selectedResolution);
    }

    /**
     * Passes the controller's boolean result back unchanged.
     */
    public boolean applyCameraSetting(String key, SettingOption option) {
        return cameraController.applySetting(key, option);
    }

    @Subscribe
    public void onCameraInfoChanged(CameraInfoEvent event) {
        CameraInfo changedInfo = event.getCameraInfo();

        // Only the four cases below change the view, and any other info type is ignored.
        switch (event.getCameraInfo().getType()) {
            case VIDEO_RESOLUTION:  // key = 2
                String videoResolutionValue = changedInfo.getVideoResolution();
                view.selectVideoResolution(videoResolutionValue);
                break;
            case VIDEO_FPS:         // key = 3
                String videoFpsValue = changedInfo.getVideoFPS();
                view.selectVideoFps(videoFpsValue);
                break;
            case VIDEO_FOV:         // key = 4
                String videoFovValue = changedInfo.getVideoFov();
                view.selectVideoFov(videoFovValue);
                break;
            case CAMERA_POWER:
                boolean powerOn = changedInfo.isCameraPowerOn();
                // True shows the pickers and false hides them, whatever they showed before.
                if (powerOn) {
                    view.showCameraPickers();
                } else {
                    view.hideCameraPickers();
                }
                break;
        }
    }

    @Subscribe
    public void onAppSettingsChanged(AdvancedMixSyncEvent event) {
        AdvancedMixSyncEvent.AppSettingsChangeType changeType = event.getKey();
        // Each key carries only its own field in the event's AppSettings, so each case reads just
        // that field and does nothing when the settings are null.
        switch (changeType) {
            case VIDEO_AUTO_DOWNLOAD_RESOLUTION:
                AppSettings resolutionSettings = event.getSettings();
                if (resolutionSettings != null) {
                    view.setDownloadResolution(resolutionSettings.getVideoAutoDownloadResolution());
                }
                break;
            case AUTO_DOWNLOAD_AND_MIX:
                AppSettings autoDownloadSettings = event.getSettings();
                if (autoDownloadSettings != null) {
                    view.setAutoDownload(autoDownloadSettings.isAutoDownloadAndMix());
                }
                break;
        }
    }

    @Subscribe
    public void onNetworkDisconnected(NetworkDisconnectedEvent networkDisconnectedEvent) {
        // Pickers hide only when the camera is lost on both links: after BLE drops, only if Wi-Fi
        // is also down, and after Wi-Fi drops, only if the fallback link is also down.
        switch (networkDisconnectedEvent.getNetworkType()) {
            case BLE:
                if(!cameraController.isWifiConnected()) {
                    view.hideCameraPickers();
                }
                break;
            case WIFI:
                if (!cameraController.isFallbackConnected()) {
                    view.hideCameraPickers();
                }
                break;
        }
    }

    /**
     * Both this method and unregister() must be called on the same bus instance, which the
     * constructor fixes to the shared singleton.
     */
    public void register() {
        this.eventBus.register(this);
    }

    public void unregister() {
        this.eventBus.unregister(this);
    }

}

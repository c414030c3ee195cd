/*
 * Declares the one camera-facing interface the app uses for a Wi-Fi link and a fallback link:
 * scanning, connecting and teardown, camera control and settings, media listing and download URIs.
 * In the shown implementation, control calls go to whichever link is connected, preferring the
 * fallback, while media, duration and download-URI calls always use Wi-Fi.
 */
package com.telteren.myk.camera.connection;

import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.CameraSettings;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

public interface CameraConnectionApi {

    /**
     * In the manager, disconnectAll stops both scans first and then finishes the camera on each
     * link, so neither link starts a new connection during teardown.
     */
    void disconnectAll();
    void unregisterObservers();

    void startWifiScan();
    void startFallbackScan();

    void stopFallbackScan();
    void stopWifiScan();

    void releaseWifi();
    void releaseFallback();

    /**
     * The connect methods pass back the int returned by the chosen link's own connect call
     * unchanged.
     */
    int connectOnCurrentWifiNetwork();
    int connectWifi(GpScanRecord scanRecord);
    int connectWifiWithKey(GpScanRecord scanRecord, String wifiPassword);
    int connectFallback(GpScanRecord scanRecord);

    void powerOn();
    void powerOff();

    boolean isVideoMode();
    boolean setVideoMode();

    boolean isSdCardAvailable();
    boolean isShutterOn();

    String getModelName();
    boolean isNewModel();

    boolean isCameraOn();
    boolean isHilightSupported();

    void hiLightMoment();

    CameraSettings getCameraSettings();
    boolean applySetting(String mykPropertyName, SettingOption settingOption);


    void loadMediaList();
    boolean isMediaAvailable();

    /**
     * CameraConnectionManager asks the wifi connection only.
     */
    void fetchLatestMedia(BleCallback<CameraMediaProxy> callback);


    Integer getVideoDuration(String mediaPath);
    Long getAudioShiftFromOriginChapter(long selectedFileIdOnCamera, int selectedFileChapterNumberOnCamera);
    long getVideoAvailableCount();

    boolean isWifiConnected();
    boolean isFallbackConnected();

    /**
     * In the manager, this is always the Wi-Fi link's camera, even while the fallback link is the
     * one receiving control commands.
     */
    GoProCamera getCamera();
    String getActiveCameraId();

    String getVideoDownloadUri(String path, boolean isForResize);
    String getPhotoDownloadUri(String path, boolean isForResize);

    void setLocateCamera(boolean locate, CameraController.ResultCallback callback);
    void setDateTime(long timeMillis, CameraController.ResultCallback callback);

    boolean setShutter(boolean on);
}

package com.telteren.myk.camera.connection;

import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.CameraSettings;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Camera operations over wifi or a fallback connection. The implementation decides per call which
 * connection serves it. In CameraConnectionManager, only wifi-named, media and download calls are
 * pinned to wifi.
 */
public interface CameraConnectionApi {

    void disconnectAll();
    void unregisterObservers();

    void startWifiScan();
    void startFallbackScan();

    void stopFallbackScan();
    void stopWifiScan();

    void releaseWifi();
    void releaseFallback();

    int getWifiStatus();
    /**
     * The int results are passed through unchanged from the connection and carry its status codes.
     */
    int connectWifi(GpScanRecord scanRecord);
    int connectWifiWithKey(GpScanRecord scanRecord, String wifiPassword);
    int connectFallback(GpScanRecord scanRecord);

    void startActiveConnection();
    void stopActiveConnection();

    boolean isConnected();
    boolean isReady();

    boolean isDiscovering();
    boolean isSearching();

    String getCameraName();
    boolean isPaired();

    boolean isWaiting();
    boolean isBusy();

    void resetActive();

    CameraSettings getCameraSettings();
    boolean applySetting(String mykPropertyName, SettingOption settingOption);


    void resetWifi();
    boolean isWifiRunning();

    /**
     * CameraConnectionManager installs this listener on the wifi connection only.
     */
    void setMediaListener(BleCallback<CameraMediaProxy> callback);


    Integer getSettingValue(String mediaPath);
    Long getMediaSize(long destSettingStop, int millis);
    long getLastSeenTime();

    boolean isWifiConnected();
    boolean isFallbackConnected();

    GoProCamera getCamera();
    String getActiveCameraId();

    String getCameraValue(String destPath, boolean silentScan);
    String getCameraValueForced(String destPath, boolean silentScan);

    void changeMode(boolean dest, CameraController.ResultCallback callback);
    void scheduleTask(long delayMs, CameraController.ResultCallback callback);

    boolean setWifiEnabled(boolean dest);
}

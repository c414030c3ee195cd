/*
 * Joins a Wi-Fi link and a fallback link behind CameraConnectionApi, so callers use one object
 * whatever the transport. Scan, connect and teardown calls go to the link their name refers to.
 * Camera-control calls go through activeConnection(), which picks the fallback when it reports
 * connected and Wi-Fi otherwise. Media listing, durations, download URIs and getCamera always use
 * the Wi-Fi link. Both links are built once in the constructor and are only assigned there.
 */
package com.telteren.myk.camera.connection;

import android.content.Context;

import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.model.CameraSettings;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

public class CameraConnectionManager implements CameraConnectionApi {
    private final Context appContext;

    /**
     * Both links are BaseConnection instances; activeConnection() returns either one as a
     * CameraController, so BaseConnection must be a CameraController.
     */
    private BaseConnection wifiConnection;
    private BaseConnection fallbackConnection;

    public CameraConnectionManager(Context appContext) {
        // Keeping the application context rather than the passed one means the manager never holds
        // on to an activity or service for its lifetime.
        this.appContext = appContext.getApplicationContext();
        initConnections();
    }

    private void initConnections() {
        wifiConnection = new WifiStateMonitor(appContext);
        fallbackConnection = new BleConnection(appContext);
    }
    @Override
    public void disconnectAll() {
        // Scans are stopped before finishCamera so that an in-progress discovery cannot connect a
        // camera again right after it is finished.
        stopWifiScan();
        stopFallbackScan();

        wifiConnection.finishCamera();
        fallbackConnection.finishCamera();
    }

    @Override
    public void unregisterObservers() {
        wifiConnection.unregisterObservers();
        fallbackConnection.unregisterObservers();
    }

    @Override
    public void startWifiScan() {
        // startWifiScan and startFallbackScan map to startDiscovery; the stop methods map to
        // cancelConnect, while the release methods map to stopDiscovery.
        wifiConnection.startDiscovery();
    }

    @Override
    public void startFallbackScan() {
        fallbackConnection.startDiscovery();
    }

    @Override
    public void stopFallbackScan() {
        // Stopping a scan cancels a pending connection attempt and does not end discovery; call
        // releaseFallback to end discovery.
        fallbackConnection.cancelConnect();
    }

    @Override
    public void stopWifiScan() {
        wifiConnection.cancelConnect();
    }

    @Override
    public void releaseWifi() {
        wifiConnection.stopDiscovery();
    }

    @Override
    public void releaseFallback() {
        fallbackConnection.stopDiscovery();
    }

    @Override
    public int connectOnCurrentWifiNetwork() {
        return wifiConnection.connectOnCurrentWifiNetwork();
    }

    @Override
    public int connectWifi(GpScanRecord scanRecord) {
        return wifiConnection.connect(scanRecord);
    }

    @Override
    public int connectWifiWithKey(GpScanRecord scanRecord, String wifiPassword) {
        return wifiConnection.connectWithWifiPassword(scanRecord, wifiPassword);
    }

    @Override
    public int connectFallback(GpScanRecord scanRecord) {
        return fallbackConnection.connect(scanRecord);
    }

    // the fallback connection is used whenever it is connected
    private CameraController activeConnection() {
        // The fallback is checked on every call, so the same method can reach different links from
        // one call to the next as the fallback connects or drops.
        return isFallbackConnected() ? fallbackConnection : wifiConnection;
    }

    @Override
    public void powerOn() {
        activeConnection().powerOn();
    }

    @Override
    public void powerOff() {
        activeConnection().powerOff();
    }

    @Override
    public boolean isVideoMode() {
        return activeConnection().isVideoMode();
    }

    @Override
    public boolean setVideoMode() {
        return activeConnection().setVideoMode();
    }

    @Override
    public boolean isSdCardAvailable() {
        return activeConnection().isSdCardAvailable();
    }

    @Override
    public boolean isShutterOn() {
        return activeConnection().isShutterOn();
    }

    @Override
    public String getModelName() {
        return activeConnection().getModelName();
    }

    @Override
    public boolean isNewModel() {
        return activeConnection().isNewModel();
    }

    @Override
    public boolean isCameraOn() {
        return activeConnection().isCameraOn();
    }

    @Override
    public boolean isHilightSupported() {
        return activeConnection().isHilightSupported();
    }

    @Override
    public void hiLightMoment() {
        activeConnection().hiLightMoment();
    }

    @Override
    public CameraSettings getCameraSettings() {
        return activeConnection().getCameraSettings();
    }

    @Override
    public boolean applySetting(String mykPropertyName, SettingOption settingOption) {
        // The setting name and option are passed straight to the active link's setCameraSetting,
        // and its success flag is returned unchanged.
        return activeConnection().setCameraSetting(mykPropertyName, settingOption);
    }

    @Override
    public void loadMediaList() {
        // Media calls ignore activeConnection(), so they reach the camera only over Wi-Fi, even
        // while the fallback is connected.
        wifiConnection.loadMediaList();
    }

    @Override
    public boolean isMediaAvailable() {
        return wifiConnection.isMediaAvailable();
    }

    @Override
    public void fetchLatestMedia(BleCallback<CameraMediaProxy> callback) {
        wifiConnection.fetchLatestMedia(callback);
    }

    @Override
    public Integer getVideoDuration(String mediaPath) {
        return wifiConnection.getVideoDuration(mediaPath);
    }

    @Override
    public Long getAudioShiftFromOriginChapter(long selectedFileIdOnCamera, int selectedFileChapterNumberOnCamera) {
        return wifiConnection.getAudioShiftFromOriginChapter(selectedFileIdOnCamera, selectedFileChapterNumberOnCamera);
    }

    @Override
    public long getVideoAvailableCount() {
        return wifiConnection.getVideoAvailableCount();
    }

    @Override
    public boolean isWifiConnected() {
        return wifiConnection.isConnected();
    }

    @Override
    public boolean isFallbackConnected() {
        return fallbackConnection.isConnected();
    }

    @Override
    public GoProCamera getCamera() {
        return wifiConnection.getCamera();
    }

    @Override
    public String getActiveCameraId() {
        // The camera ID is the active link's Wi-Fi MAC address, so it comes from the fallback link
        // whenever the fallback is connected.
        return activeConnection().getWifiMacAddress();
    }

    @Override
    public String getVideoDownloadUri(String path, boolean isForResize) {
        return wifiConnection.getVideoDownloadUri(path, isForResize);
    }

    @Override
    public String getPhotoDownloadUri(String path, boolean isForResize) {
        return wifiConnection.getPhotoDownloadUri(path, isForResize);
    }

    @Override
    public void setLocateCamera(boolean locate, CameraController.ResultCallback callback) {
        activeConnection().setLocateCamera(locate, callback);
    }

    @Override
    public void setDateTime(long timeMillis, CameraController.ResultCallback callback) {
        activeConnection().setDateTime(timeMillis, callback);
    }

    @Override
    public boolean setShutter(boolean on) {
        return activeConnection().setShutter(on);
    }
}

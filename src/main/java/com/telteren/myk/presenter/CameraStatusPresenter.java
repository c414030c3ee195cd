/*
 * Mirrors camera status and connection progress into a CameraSettingsView and moves between
 * fragments when power or shutter state changes. Otto bus events reach the @Subscribe methods only
 * after register(), and CameraDiscoveryManager calls the DiscoveryView callbacks, which mostly
 * forward straight to the view. A local CameraInfo cache filters incoming values so that the view
 * is redrawn only on a real change. Power commands are gated by an AtomicBoolean that only a power
 * change or a failure event clears. Fragment work that arrives while in the background is parked
 * in pendingState and replayed by setInBackground(false).
 */
package com.telteren.myk.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.telteren.myk.event.AdvancedMixSyncEvent;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.event.DiscoveryEvent;
import com.telteren.myk.event.MediaRefreshEvent;
import com.telteren.myk.event.PowerCommandFailedEvent;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.CameraInfo;
import com.telteren.myk.model.State;
import com.telteren.myk.settings.CameraSettingsDetailsFragment;
import com.telteren.myk.settings.DownloadQueueFragment;
import com.telteren.myk.settings.MediaDownloadFragment;
import com.telteren.myk.settings.PreviewFragment;
import com.telteren.myk.util.BleManager;
import com.telteren.myk.util.CameraDiscoveryManager;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.CameraSettingsView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class CameraStatusPresenter implements CameraDiscoveryManager.DiscoveryView {

    private final CameraSettingsView view;
    private final MainThreadBus eventBus;
    /**
     * Connection taken from App at construction; it serves both the power commands and the
     * WiFi/fallback checks that decide how the view reacts.
     */
    private CameraConnectionApi cameraConnection;

    private BleManager bleManager;

    private VideoPreferencesStore settingsStore;

    private final CameraDiscoveryManager connectionMonitor;
    /**
     * Last values seen per field; each CameraInfoEvent is compared against it so unchanged
     * readings cause no view calls.
     */
    private CameraInfo cameraInfo;
    /**
     * True while the next battery reading at or below 10% may show the low-battery dialog; it
     * starts armed.
     */
    private boolean batteryAlertArmed;

    private boolean inBackground;
    /**
     * At most one deferred navigation; a later deferral replaces an earlier one.
     */
    private State pendingState;

    /**
     * Set by powerOnCamera/powerOffCamera and cleared only in onCameraPowerCommandFailure or on a
     * real CAMERA_POWER change, so taps in between send nothing.
     */
    private AtomicBoolean commandPending = new AtomicBoolean(false);

    /**
     * Holds the newest shutter flag from every CAMERA_SHUTTER event, even unchanged ones;
     * closeForbiddenScreens and PreviewNavigationState read it later.
     */
    private boolean shutterOn;

    public CameraStatusPresenter(final CameraSettingsView cameraView) {
        this.batteryAlertArmed = true;
        this.view = cameraView;
        this.eventBus = MainThreadBus.getInstance();
        this.cameraConnection = App.getInstance().getGoProApi();
        this.connectionMonitor = new CameraDiscoveryManager(this);

        // The cache must exist before register() can deliver events, because onCameraInfoChanged
        // calls equals() on its string fields.
        initCameraInfo();

        this.bleManager = BleManager.getInstance();
        this.settingsStore = new VideoPreferencesStore(cameraView.getContext());
    }

    /**
     * The empty strings and -1 values differ from real readings, so the first real value of each
     * field counts as a change and is shown. Power starts true and shutter false, so a first "on"
     * power report or a first "off" shutter report is treated as unchanged.
     */
    private void initCameraInfo() {
        cameraInfo = new CameraInfo();
        cameraInfo.setVideoResolution("");
        cameraInfo.setVideoFPS("");
        cameraInfo.setVideoFov("");
        cameraInfo.setSsid("");
        cameraInfo.setVideosOnCard(-1);
        cameraInfo.setBatteryLevel(-1);
        cameraInfo.setBatteryPercentage(-1);
        cameraInfo.setCameraPowerOn(true);
        cameraInfo.setShutterOn(false);
    }

    /**
     * Any DiscoveryEvent simply re-runs the connection check.
     */
    @Subscribe
    public void onStartDiscovery(DiscoveryEvent event) {
        refreshStatus();
    }

    public void refreshStatus() {
        connectionMonitor.refreshConnection();
    }

    public void powerOffCamera() {
        // compareAndSet lets only one power command through until the flag is cleared elsewhere; a
        // second call while it is pending is silently dropped.
        if (commandPending.compareAndSet(false, true)) {
            cameraConnection.powerOff();
        }
    }

    public void powerOnCamera() {
        if (commandPending.compareAndSet(false, true)) {
            cameraConnection.powerOn();
        }
    }

    public boolean isCameraOn() {
        return cameraConnection.isCameraOn();
    }

    public String getCameraSerial() {
        return cameraConnection.getActiveCameraId();
    }

    @Subscribe
    public void onPurchaseSucceed(MediaRefreshEvent event) {
        view.hideDialog();
    }

    /**
     * Progress is hidden whatever the message says; a null or empty message shows no hint.
     * Clearing the flag last re-enables both power commands.
     */
    @Subscribe
    public void onCameraPowerCommandFailure(PowerCommandFailedEvent event) {
        Timber.i("onCameraPowerCommandFailure() => power command failed");
        view.hidePowerOffProgress();

        if(event.getErrorMessage() != null && !event.getErrorMessage().isEmpty()) {
            view.showHint(event.getErrorMessage());
        }
        commandPending.set(false);
    }

    @Subscribe
    public void onCameraInfoChanged(CameraInfoEvent event) {
        CameraInfo info = event.getCameraInfo();

        // Each event carries one changed field, named by its type, and only that field is read; a
        // type with no case is ignored.
        switch (info.getType()) {
            case VIDEO_RESOLUTION:
                String resolution = info.getVideoResolution();
                if (!cameraInfo.getVideoResolution().equals(resolution)) {
                    cameraInfo.setVideoResolution(resolution);
                    view.showVideoResolution(resolution);
                }
                break;

            case VIDEO_FPS:
                String fps = info.getVideoFPS();
                if (!cameraInfo.getVideoFPS().equals(fps)) {
                    cameraInfo.setVideoFPS(fps);
                    view.showVideoFps(fps);
                }
                break;

            case VIDEO_FOV:
                // Only the first character is cached and shown, so two values that share a first
                // character count as unchanged.
                String fov = info.getVideoFov().substring(0, 1);
                if (!cameraInfo.getVideoFov().equals(fov)) {
                    cameraInfo.setVideoFov(fov);
                    view.showVideoFov(fov);
                }
                break;

            case SSID:
                String ssid = info.getSsid();
                if (!cameraInfo.getSsid().equals(ssid)) {
                    cameraInfo.setSsid(ssid);
                    view.showSsid(ssid);
                }
                break;

            case VIDEOS_ON_CARD:
                long videos = info.getVideosOnCard();
                if (cameraInfo.getVideosOnCard() != videos) {
                    cameraInfo.setVideosOnCard(videos);
                    view.showVideosOnCard(videos);
                }
                break;

            case BATTERY:
                int levelNew = info.getBatteryLevel();
                int percentageNew = info.getBatteryPercentage();
                // A change in either level or percentage stores both values.
                if (cameraInfo.getBatteryLevel() != levelNew ||
                        cameraInfo.getBatteryPercentage() != percentageNew) {
                    cameraInfo.setBatteryLevel(levelNew);
                    cameraInfo.setBatteryPercentage(percentageNew);

                    // Level -1 is stored but neither shown nor checked for the low-battery alert.
                    if (levelNew != -1) {
                        view.showBattery(levelNew, percentageNew);
                        handleBatteryLevel(percentageNew);
                    }
                }
                break;

            case TIME_DIFF:
                // The time difference is not cached; every event overwrites the app-wide value.
                App.getInstance().setTimestamp(info.getTimeDiffWithCamera());
                break;

            case CAMERA_POWER:
                boolean turnedOnNow = info.isCameraPowerOn();
                if (cameraInfo.isCameraPowerOn() != turnedOnNow) {
                    cameraInfo.setCameraPowerOn(turnedOnNow);
                    Timber.i("onCameraInfoChanged() => Camera power turned %s", (turnedOnNow ? "on" : "off"));
                    // With neither WiFi nor fallback connected, the new power state is cached but
                    // the view is not updated. The pending-command flag is cleared in every case.
                    if (cameraConnection.isWifiConnected() || cameraConnection.isFallbackConnected()) {
                        if (turnedOnNow) {
                            // A refresh runs only over WiFi; on fallback alone the record buttons
                            // are enabled, but the full camera features are not.
                            if(!cameraConnection.isFallbackConnected()) {
                                refreshStatus();
                            }
                            view.showCameraOnState();
                            view.enableRecordButtons();
                            if(cameraConnection.isWifiConnected()) {
                                view.enableCameraFeatures();
                            }
                            view.hidePowerOffProgress();
                        } else {
                            view.showCameraOffState();
                            view.disableCameraFeatures();
                            view.hidePowerOffProgress();
                            closeForbiddenScreens();
                        }
                    }
                    commandPending.set(false);
                }
                break;

            case CAMERA_SHUTTER:
                // Only an off-to-on shutter transition triggers navigation to the preview.
                shutterOn = info.isShutterOn();
                if (cameraInfo.isShutterOn() != shutterOn) {
                    cameraInfo.setShutterOn(shutterOn);
                    if (shutterOn) {
                        // While inBackground is true, navigation is deferred to pendingState and
                        // runs on setInBackground(false). Only the most recent pending state is
                        // kept.
                        if (inBackground) {
                            pendingState = new PreviewNavigationState();
                        } else {
                            forceNavigateToPreview();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Example with readings 12, 9, 8, 11, 7: the dialog shows at 9, stays silent at 8, re-arms at
     * 11 and shows again at 7.
     */
    private void handleBatteryLevel(int batteryProgress) {
        if(batteryProgress <= 10) {
            if(batteryAlertArmed) {
                // Notify once, then stay silent until the level rises above 10 again
                batteryAlertArmed = false;
                view.showLowBatteryDialog(batteryProgress);
            }
        } else { // batteryProgress > 10
            batteryAlertArmed = true;
        }
    }

    /**
     * Pops the back stack one entry at a time until the container shows a PreviewFragment. If no
     * pop reaches one, it asks the view to open the preview.
     */
    private void forceNavigateToPreview() {
        FragmentManager manager = view.getFragmentManager();
        if(manager.findFragmentById(R.id.container) instanceof PreviewFragment) {
            // Already in preview. Do nothing.
        } else {
            // The count is read once, so the loop makes at most that many pop attempts.
            int stackSize = manager.getBackStackEntryCount();
            boolean shouldNavigateToPreview = true;
            for (int i = 0; i < stackSize; i++) {
                try {
                    try {
                        manager.popBackStackImmediate();
                    } catch (IllegalStateException e) {
                        // Run from MainFragment.onStart (pending state): only a posted pop is allowed there.
                        manager.popBackStack();
                    }
                    if (manager.findFragmentById(R.id.container) instanceof PreviewFragment) {
                        // Preview found in stack. Do nothing.
                        shouldNavigateToPreview = false;
                        break;
                    }
                } catch (RuntimeException e) {
                    // ignore
                }
            }
            // Reached as true only when every pop ran without finding a preview.
            if(shouldNavigateToPreview) {
                Timber.i("forceNavigateToPreviewScreen() => shutter turned on, going to go to preview screen");
                view.navigateToPreviewScreenCamera();
            }
        }
    }

    /**
     * Decides what to close after a power-off or a lost link. A preview is cleared only when the
     * shutter is off and both links are down. A download or queue fragment blocks any closing.
     * With none of these present, a settings-details screen is popped.
     */
    private void closeForbiddenScreens() {
        FragmentManager manager = view.getFragmentManager();
        // First preview, download or download queue fragment among the added fragments
        Fragment topFragment = null;
        List<Fragment> fragments = manager.getFragments();
        // The result depends on the order getFragments returns. A download fragment listed before
        // a preview stops the search, and then nothing is closed.
        for (Fragment fragment : fragments) {
            if(fragment instanceof PreviewFragment
                    || fragment instanceof MediaDownloadFragment
                    || fragment instanceof DownloadQueueFragment) {
                topFragment = fragment;
                break;
            }
        }

        if (topFragment != null) {
            if(topFragment instanceof PreviewFragment) {
                if (!shutterOn && !cameraConnection.isWifiConnected() && !cameraConnection.isFallbackConnected()) {
                    Timber.i("closeForbiddenScreens() => %s due to wifi and ble disconnection", topFragment.getClass().getName());
                    popAllBackStack(manager);
                }
            }
        } else {
            if (manager.findFragmentById(R.id.container) instanceof CameraSettingsDetailsFragment) {
                try {
                    Timber.i("closeForbiddenScreens() => SettingsDetailsFragment due to wifi and ble disconnection");
                    manager.popBackStack();
                } catch (RuntimeException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Posts one pop for each entry counted at the start. The count is not re-read because posted
     * pops run later.
     */
    private void popAllBackStack(FragmentManager manager) {
        int stackSize = manager.getBackStackEntryCount();
        for (int i = 0; i < stackSize; i++) {
            try {
                manager.popBackStack();
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    public void register() {
        eventBus.register(this);
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    /**
     * Stops BLE scanning and the discovery manager. It does not unregister from the bus.
     */
    public void release() {
        bleManager.stopScanning();
        connectionMonitor.release();
    }

    @Override
    public void showConnectingToWifi(String cameraSsid) {
        view.showConnectingText(cameraSsid);
    }

    @Override
    public void showScanningState() {
        view.showScanningText();
    }

    @Override
    public void showDeferredState() {
        view.showConnectToCameraText();
    }

    @Override
    public void showWifiConnectingState() {
        view.showWifiConnecting();
    }

    @Override
    public void showBleConnectingState() {
        view.showBleConnecting();
    }

    @Override
    public void setWifiConnected(boolean enabled) {
        view.setWifiIcon(enabled);
    }

    @Override
    public void setBleConnected(boolean enabled) {
        view.setBleIcon(enabled);
    }

    @Override
    public void onWifiConnected() {
        view.showWifiConnected();
        bleManager.cancelRetry();

        if (!settingsStore.isFirstTimeConnectedToGopro56()) {
            // On the first connection to these camera models advanced mix sync is switched off once
            int currentCameraModel = cameraConnection.getCamera().getModel();
            // The check is against the three listed model codes.
            if (currentCameraModel == 19
                    || currentCameraModel == 21
                    || currentCameraModel == 24) {
                // The one-time flag is set only when the store accepts disabling the setting, so a
                // refused write is retried on the next connection. The event carries an
                // AppSettings with just that flag set.
                if (settingsStore.setAdvancedMixSyncEnabled(false)) {
                    settingsStore.setFirstTimeConnectedToGopro56(true);
                    AppSettings settings = new AppSettings();
                    settings.setAdvancedMixSyncEnabled(false);
                    eventBus.post(new AdvancedMixSyncEvent(AdvancedMixSyncEvent.AppSettingsChangeType.ADVANCED_MIX_SYNC, settings));
                }
            }
        }
    }

    @Override
    public void onWifiDisconnected() {
        view.showWifiDisconnected();
    }

    @Override
    public void onBleConnected() {
        view.showBleConnected();
        bleManager.cancelRetry();
    }

    @Override
    public void onBleDisconnected() {
        view.showBleDisconnected();
    }

    @Override
    public void onWifiSessionEstablished() {
        view.enableCameraFeatures();
    }

    @Override
    public void onBleReady() {
        view.enableRecordButtons();
    }

    @Override
    public void showBleOnlyMode() {
        view.showBatterySavingModeText();
    }

    @Override
    public void hideBleOnlyMode() {
        view.hideBatterySavingModeText();
    }

    @Override
    public void showCameraOnState() {
        view.showCameraOnState();
    }

    @Override
    public void disableCameraFeatures() {
        view.disableCameraFeatures();
    }

    @Override
    public void disableRestrictedMenuTiles() {
        view.disableRestrictedMenuTiles();
    }

    @Override
    public void showCameraDisconnectedState() {
        view.showCameraDisconnectedState();
    }

    @Override
    public void resetWifiState() {
        if (inBackground) {
            pendingState = new CloseScreensState();
        } else {
            closeForbiddenScreens();
        }
        if (bleManager != null && !cameraConnection.isFallbackConnected()) {
            bleManager.scheduleRetry();
        }
    }

    @Override
    public void resetBleState() {
        if (inBackground) {
            pendingState = new CloseScreensState();
        } else {
            closeForbiddenScreens();
        }
        if (bleManager != null && !cameraConnection.isWifiConnected()) {
            bleManager.scheduleRetry();
        }
    }

    @Override
    public void logCameraModel(String modelName) {
        view.logCameraModel(modelName);
    }

    @Override
    public void askWifiPassword(String ssid, CameraDiscoveryManager.PasswordCallback callback) {
        view.showWifiPasswordDialog(ssid, callback);
    }

    @Override
    public void showNoWifiNoBleDialog(CameraDiscoveryManager.NoWifiNoBleCallback callback) {
        view.showCameraNotFoundDialog(callback);
    }

    @Override
    public void showNoWifiConnectionDialog(CameraDiscoveryManager.NoWifiConnectionCallback callback) {
        view.showWifiConnectFailedDialog(callback);
    }

    @Override
    public void showPairingDialog(CameraDiscoveryManager.PairingCallback callback) {
        view.showBleTimeoutDialog(callback);
    }

    @Override
    public void onDiscoveryAborted() {
        view.openPairingScreen();
    }

    /**
     * The flag is updated before the pending state runs, so the replayed navigation sees
     * foreground state. The pending state is cleared after one run.
     */
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;

        if (!inBackground && pendingState != null) {
            pendingState.navigate();
            pendingState = null;
        }

        // Scanning resumes when the app goes to the background and pauses when it returns to the
        // foreground.
        if(inBackground) {
            bleManager.resumeScanning();
        } else {
            bleManager.pauseScanning();
        }
    }


    public boolean switchToVideoMode() {
        // A null connection counts as a failure, with no exception.
        return cameraConnection != null && cameraConnection.setVideoMode();
    }

    /**
     * True when the phone has a Bluetooth LE adapter, which the fallback connection needs.
     */
    public boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * Runs closeForbiddenScreens at replay time, so it uses the connection and shutter state
     * current then, not at deferral.
     */
    private class CloseScreensState extends State {
        @Override
        public void navigate() {
            closeForbiddenScreens();
        }
    }

    /**
     * Re-checks shutterOn at replay, so a shutter turned off while in the background causes no
     * navigation.
     */
    private class PreviewNavigationState extends State {
        @Override
        public void navigate() {
            if(shutterOn) {
                forceNavigateToPreview();
            }
        }
    }

}

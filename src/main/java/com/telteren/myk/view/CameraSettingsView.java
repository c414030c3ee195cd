/*
 * Callbacks for the camera settings screen as it moves through scanning, Bluetooth and Wi-Fi
 * connection and camera power states. Calling code shows connection progress, battery, storage,
 * SSID and video settings, and switches camera features and menu tiles on or off.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.util.CameraDiscoveryManager;

public interface CameraSettingsView {

  Context getContext();

  FragmentManager getFragmentManager();

  void hideBatterySavingModeText();

  void showBatterySavingModeText();

  void enableRecordButtons();

  void disableCameraFeatures();

  /**
   * The low-battery dialog gets only the percentage, whereas showBattery also takes the level.
   */
  void showLowBatteryDialog(int batteryPercentage);

  /**
   * The battery icon's level and the percentage shown beside it.
   */
  void showBattery(int batteryLevel, int batteryPercentage);

  void showVideosOnCard(long videosOnCard);

  void setBleIcon(boolean connected);

  void showBleConnecting();

  void openPairingScreen();

  void disableRestrictedMenuTiles();
  void showScanningText();

  void logCameraModel(String modelName);

  void showConnectingText(String cameraName);

  void showSsid(String ssid);

  void showVideoResolution(String resolution);

  void showHint(String message);

  void showVideoFov(String fov);

  void showVideoFps(String fps);

  void showBleConnected();

  void showBleDisconnected();

  void hidePowerOffProgress();

  void showWifiConnecting();

  void navigateToPreviewScreenCamera();

  void hideDialog();

  /**
   * The view receives a PasswordCallback along with the camera's SSID.
   */
  void showWifiPasswordDialog(String ssid, CameraDiscoveryManager.PasswordCallback callback);

  /**
   * Each of these dialogs receives the CameraDiscoveryManager callback of its matching kind. The
   * user's answer goes back through that callback, not through a return value.
   */
  void showBleTimeoutDialog(CameraDiscoveryManager.PairingCallback callback);

  void showCameraNotFoundDialog(CameraDiscoveryManager.NoWifiNoBleCallback callback);

  void showConnectToCameraText();

  void showWifiConnectFailedDialog(CameraDiscoveryManager.NoWifiConnectionCallback callback);

  void showWifiConnected();

  void showWifiDisconnected();

  void setWifiIcon(boolean connected);

  void showCameraOnState();

  void showCameraDisconnectedState();

  void showCameraOffState();

  void enableCameraFeatures();
}

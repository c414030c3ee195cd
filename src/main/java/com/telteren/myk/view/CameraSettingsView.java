package com.telteren.myk.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.util.CameraDiscoveryManager;

/**
 * Contract for the camera settings screen. Each dialog and picker call passes the view a
 * CameraDiscoveryManager callback.
 */
public interface CameraSettingsView {

  Context getContext();

  FragmentManager getFragmentManager();

  void hideLoadingIndicator();

  void showLoadingIndicator();

  void clearSelection();

  void resetView();

  /**
   * The value is meant to fall within the bounds given to setProgressRange.
   */
  void setProgress(int percentage);

  /**
   * Takes max first and min second, the reverse of the usual min, max order.
   */
  void setProgressRange(int max, int min);

  void setDuration(long duration);

  void setEnabledState(boolean isEnabled);

  void showCameraSettings();

  void hideCameraSettings();

  void showEmptyState();
  void hideEmptyState();

  void showStatus(String message);

  void showInfo(String message);

  void showWarning(String message);

  void showMessage(String message);

  void showHint(String message);

  void showSubtitle(String subtitle);

  void showTitle(String title);

  void showPrompt();

  void hidePrompt();

  void showSaving();

  void hideSaving();

  void navigateToPreviewScreenCamera();

  void hideDialog();

  /**
   * The view receives a PasswordCallback along with the message text.
   */
  void showDialog(String message, CameraDiscoveryManager.PasswordCallback callback);

  void showFpsPicker(CameraDiscoveryManager.PairingCallback callback);

  void showResolutionPicker(CameraDiscoveryManager.NoWifiNoBleCallback callback);

  void updateList();

  void showMediaFilter(CameraDiscoveryManager.NoWifiConnectionCallback callback);

  /**
   * Controls are switched with two separate calls, while setEnabledState takes one flag.
   */
  void enableControls();

  void disableControls();

  void setRecording(boolean isRecording);

  void startPreview();

  void stopPreview();

  void refreshPreview();

  void hideProgress();
}

/*
 * Callbacks that a live camera preview screen implements. They cover video and audio recording
 * start and stop, the recording and remaining-time displays, battery, the audio waveform, the QR
 * code flow, telemetry gauges and overlays, warning dialogs and frame capture. Calling code pushes
 * state in through the show and on methods and pulls preview height, recording mode and frames out
 * through the getters.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

public interface CameraPreviewView {

  Context getContext();

  FragmentManager getFragmentManager();

  void showBatteryPercentage(int batteryPercentage);

  void showAudioWaveform(byte[] audioData);

  void showQrCode(Bitmap qrCode);

  void onVideoRecordingStarted();

  void onVideoRecordingStopped();

  void showRecordingTime(String time);

  void refreshTelemetryIcons();

  /**
   * One bitmap for each of the six live gauges.
   */
  void showTelemetryGauges(Bitmap route, Bitmap altitude, Bitmap elevation, Bitmap maxSpeed, Bitmap dateTime, Bitmap speedometer);

  void setOverlayVisible(int overlayKey, boolean isVisible);

  void onAudioRecordingStarted(int audioSource);

  int getPreviewHeight();

  /**
   * Remaining time arrives as separate whole hours and minutes, not as one total.
   */
  void showRemainingTime(int hours, int minutes);

  /**
   * With closeOnOk, OK also leaves the preview.
   */
  void showWarningDialog(String message, boolean closeOnOk);

  void showHiLightTagged();

  void reenableTagButton();

  void onAudioRecordingStopped();

  int getRecordingMode();

  void lockPortraitOrientation();

  void showCaptureStopped();

  void dismissQrCodeDialog();

  void showQrCodeVerified();

  Bitmap captureFrame();
}

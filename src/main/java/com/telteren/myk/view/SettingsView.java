/*
 * Callbacks for the settings screen: the app-level measure unit and download resolution, plus each
 * camera setting's text. The camera settings block can be shown or hidden as a whole.
 */
package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.MeasureType;
import com.telteren.myk.model.VideoAutoDownloadResolution;

public interface SettingsView {

  /**
   * Each camera setting has its own row-visibility setter, so a setting can be hidden while the
   * others stay visible.
   */
  void setResolutionRowVisible(boolean visible);

  Context getContext();

  void setMeasureUnit(MeasureType measureType);

  void setVideoResolution(VideoAutoDownloadResolution resolution);

  void setResolutionText(String resolution);

  void setFpsText(String fps);

  void setOrientationText(String orientation);

  void setLedBlinkText(String ledBlink);

  void setBeepsText(String beeps);

  void setVoiceControlText(String voiceControl);

  void setFieldOfViewText(String fov);

  void showCameraSettings();

  void hideCameraSettings();

  void setLedBlinkRowVisible(boolean visible);

  void setFpsRowVisible(boolean visible);

  void setVoiceControlRowVisible(boolean visible);

  void setOrientationRowVisible(boolean visible);

  void setFieldOfViewRowVisible(boolean visible);

  void setBeepsRowVisible(boolean visible);

  /**
   * These result callbacks report only success or failure, with no detail about the error.
   */
  void onSetDateTimeResult(boolean success);

  void onLocateCameraResult(boolean success);
}

package com.telteren.myk.view;

import android.content.Context;

/**
 * Each camera setting that the details screen changes reports its new value through its own call.
 */
public interface ProfileFieldView {

  void onVoiceControlChanged(String voiceControl);

  void onVideoFovChanged(String videoFov);

  void onVideoResolutionChanged(String videoResolution);

  void onVideoFpsChanged(String videoFps);

  void onLedBlinkChanged(String ledBlink);

  Context getContext();

  void onOrientationChanged(String orientation);

  void onBeepsChanged(String beeps);
}

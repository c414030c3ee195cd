package com.telteren.myk.view;

import android.content.Context;

/**
 * The telemetry tile shows whether telemetry is on.
 */
public interface LoadingToggleView {

  void showTelemetryEnabled(boolean telemetryEnabled);
  Context getContext();
}

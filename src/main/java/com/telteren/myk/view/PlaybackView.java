/*
 * Hooks for the playback screen during a mix: it reports start, progress, QR detection, telemetry
 * and statistics, and tells the caller whether mixing is manual.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public interface PlaybackView {
  int getCalledFrom();

  void showMixingProgress(int progress);

  boolean isManualMixing();

  void showMixingStarted();

  void logQrFoundDuringMix();

  void logTelemetryAndShowProgress(int progress);

  FragmentManager getFragmentManager();

  Context getContext();

  void logMixingStats(Bundle stats);
}

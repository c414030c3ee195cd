package com.telteren.myk.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.TelemetryGaugeType;

import java.util.List;

public interface TelemetryView {
  void showTelemetry(List<LiveTelemetryData> liveTelemetryData);
  void reloadMixInputs();
  /**
   * The videos, the audios and the telemetry records that a mix is picked from.
   */
  void showMixInputs(List<LocalMediaFile> videoFiles, List<LocalMediaFile> audioFiles, List<MetaInfo> telemetryRecords);
  Context getContext();

  /**
   * type says which gauge the bitmap is drawn for.
   */
  void showGaugeBitmap(Bitmap bitmap, TelemetryGaugeType type);
}

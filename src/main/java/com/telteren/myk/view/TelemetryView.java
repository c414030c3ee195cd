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
  void clearTelemetry();
  /**
   * Takes three lists that together make up a mix: video files, fit data files and layout
   * MetaInfo.
   */
  void showMixInputs(List<LocalMediaFile> video, List<LocalMediaFile> fitData, List<MetaInfo> layoutInfo);
  Context getContext();

  /**
   * type says which gauge the bitmap is drawn for.
   */
  void showGaugeBitmap(Bitmap bitmap, TelemetryGaugeType type);
}

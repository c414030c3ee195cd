package com.telteren.myk.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.telteren.myk.model.LiveTelemetryData;

import java.util.List;

public interface TelemetryGraphView {
  Context getContext();

  void showTelemetryGraph(List<LiveTelemetryData> dataList);

  void clearThumbnails();

  /**
   * Returns a ratio as a double rather than an int percentage.
   */
  double getProgressRatio();

  void showThumbnails(List<Bitmap> bitmaps);

  int getSelectedThumb();

  int getThumbnailCount();
}

/*
 * A timeline view for telemetry playback: graph data, thumbnails, syncing to the player, and the
 * timeline's pixel geometry.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.telteren.myk.model.LiveTelemetryData;

import java.util.List;

public interface TelemetryGraphView {
  Context getContext();

  void showTelemetryGraph(List<LiveTelemetryData> dataList);

  void syncTimelineToPlayer();

  /**
   * Video milliseconds per pixel of the timeline.
   */
  double getMillisPerPixel();

  void showThumbnails(List<Bitmap> bitmaps);

  /**
   * Together with getMillisPerPixel, the width and scroll offset let a caller map pixels to video
   * time; for example, a scroll offset of 200 at 50 ms per pixel is 10,000 ms.
   */
  int getTimelineWidth();

  int getTimelineScrollX();
}

package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.VideoAutoDownloadResolution;

/**
 * The download settings and the camera's resolution, fps and FOV pickers each have their own
 * call, so each can be updated on its own.
 */
public interface VideoDownloadView {

  /**
   * Uses the same enum that AppSettings stores.
   */
  void setDownloadResolution(VideoAutoDownloadResolution downloadResolution);

  void selectVideoResolution(String resolution);

  void setAutoDownload(boolean isAutoDownload);

  void showCameraPickers();

  void selectVideoFps(String fps);

  void hideCameraPickers();

  void selectVideoFov(String fov);

  Context getContext();
}

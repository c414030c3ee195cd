package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.VideoAutoDownloadResolution;

/**
 * Resolution, folder and auto-download each have their own setter, so each can be updated on its
 * own.
 */
public interface VideoDownloadView {

  /**
   * Uses the same enum that AppSettings stores.
   */
  void setDownloadResolution(VideoAutoDownloadResolution downloadResolution);

  void setDownloadFolder(String downloadPath);

  void setAutoDownload(boolean isAutoDownload);

  void showDownloadOptions();

  void showDownloadError(String message);

  void hideDownloadOptions();

  void showDownloadStatus(String status);

  Context getContext();
}

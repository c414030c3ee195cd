package com.telteren.myk.view;

import android.support.v4.app.FragmentManager;

/**
 * Contract for the main screen. getContext and showMedia are inherited from CameraMediaView.
 */
public interface MainView extends CameraMediaView {

  int getCalledFrom();

  void markDownloadFailed(int fileId);

  void promptForRating();

  FragmentManager getFragmentManager();

  void requestMediaRefresh();

  void showMixError();

  void updateMixButton();

  void offerPro();

  /**
   * Moves the progress of the download with this file id; downloaded marks it done.
   */
  void setDownloadProgress(int fileId, int progress, boolean downloaded);

  String getAudioPath();

  boolean isTelemetryEnabled();

  void showProgress();
  void hideProgress();
}

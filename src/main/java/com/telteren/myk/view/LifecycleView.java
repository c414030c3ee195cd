package com.telteren.myk.view;

import android.content.Context;

/**
 * Shows the sizes of the stored audio and video files.
 */
public interface LifecycleView {
  Context getContext();
  void showAudioFilesSize();
  void showVideoFilesSize();
}

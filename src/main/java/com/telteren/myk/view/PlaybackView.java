package com.telteren.myk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public interface PlaybackView {
  int getPosition();

  void seekTo(int position);

  boolean isPlaying();

  void startPlayback();

  void pausePlayback();

  void setVolume(int level);

  FragmentManager getFragmentManager();

  Context getContext();

  /**
   * Receives the saved-instance Bundle from the host.
   */
  void restoreState(Bundle savedInstanceState);
}

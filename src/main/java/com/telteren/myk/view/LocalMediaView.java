package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

/**
 * The audio files and the downloaded videos are shown through separate calls.
 */
public interface LocalMediaView {

  void showAudioFiles(List<LocalMediaFile> audioFiles);

  Context getContext();

  void showVideoFiles(List<LocalMediaFile> videoFiles);
}

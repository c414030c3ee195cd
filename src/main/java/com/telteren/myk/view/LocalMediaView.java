package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

/**
 * The full local media list and the current selection are passed separately.
 */
public interface LocalMediaView {

  void showLocalMedia(List<LocalMediaFile> localMediaFiles);

  Context getContext();

  void showSelectedMedia(List<LocalMediaFile> selectedMedia);
}

/*
 * Adds a list display and show and hide progress calls to the single-media view; getContext is
 * declared again unchanged.
 */
package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.CameraMediaProxy;

import java.util.List;

public interface CameraMediaListView extends CameraMediaView {

  void hideProgress();

  void showCameraMedia(List<CameraMediaProxy> cameraMediaList);

  @Override
  Context getContext();
  void showProgress();
}

/*
 * The minimal contract: supply a Context and display one camera media item.
 */
package com.telteren.myk.view;

import android.content.Context;

import com.telteren.myk.model.CameraMediaProxy;

public interface CameraMediaView {

  Context getContext();

  void showMedia(CameraMediaProxy media);
}

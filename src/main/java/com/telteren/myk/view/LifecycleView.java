package com.telteren.myk.view;

import android.content.Context;

/**
 * Exposes only a Context and paired start and stop loading hooks.
 */
public interface LifecycleView {
  Context getContext();
  void startLoading();
  void stopLoading();
}

package com.telteren.myk.view;

import android.content.Context;

/**
 * Loading state is set through one boolean instead of paired show and hide calls.
 */
public interface LoadingToggleView {

  void setLoading(boolean isLoading);
  Context getContext();
}

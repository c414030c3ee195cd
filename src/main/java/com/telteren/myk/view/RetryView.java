package com.telteren.myk.view;

import android.content.Context;

/**
 * Retry has both show and hide calls, but cancel can only be shown.
 */
public interface RetryView {
  Context getContext();
  void showRetry();
  void hideRetry();
  void showCancel();
}

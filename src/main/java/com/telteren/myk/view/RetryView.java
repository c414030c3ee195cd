package com.telteren.myk.view;

import android.content.Context;

/**
 * The pairing screen's loading state, its closing once paired, and its connection error.
 */
public interface RetryView {
  Context getContext();
  void showLoading();
  void closeScreen();
  void showConnectionError();
}

package com.telteren.myk.view;

import android.support.v4.app.FragmentManager;

/**
 * Contract for the main screen. getContext and showMedia are inherited from CameraMediaView.
 */
public interface MainView extends CameraMediaView {

  int getCurrentPage();

  void selectTab(int tabIndex);

  void showLoading();

  FragmentManager getFragmentManager();

  void hideKeyboard();

  void dismissDialog();

  void reloadData();

  void refresh();

  /**
   * Sets the title resource and the enabled state of the page at this index.
   */
  void setPageState(int pageIndex, int titleRes, boolean isEnabled);

  String getTitle();

  boolean isPageVisible();

  void showError();
  void hideError();
}

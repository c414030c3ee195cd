package com.telteren.myk.view;

import android.content.Context;

/**
 * Each text area of the profile screen has its own setter.
 */
public interface ProfileFieldView {

  void showFooterText(String text);

  void showButtonText(String text);

  void showTitleText(String text);

  void showBodyText(String text);

  void showLinkText(String text);

  Context getContext();

  void showNote(String note);

  void showTagline(String tagline);
}

/*
 * A screen that hosts a Fragment provides that Fragment and its Context on request.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface FragmentContainerView {
  Context getContext();
  Fragment provideFragment();
}

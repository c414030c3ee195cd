/*
 * A view whose only input is a single enabled flag.
 */
package com.telteren.myk.view;

public interface BooleanView {
  void setEnabledFlag(boolean b);
}

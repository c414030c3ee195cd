/*
 * Gives non-UI code the host Activity, its Context, launches that return a result, and a request
 * to sync the seek bars to the player.
 */
package com.telteren.myk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ActivityView {
  Context getContext();
  void syncSeekBarsToPlayer();
  void startActivityForResult(Intent intent, int requestCode);
  Activity getHostActivity();
}

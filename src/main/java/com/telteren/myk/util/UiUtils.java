/*
 * Static helpers for activities: switching immersive full screen on and off, showing dark-themed
 * dialogs with an OK button, and installing the layout's toolbar as the action bar with back
 * navigation.
 */
package com.telteren.myk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telteren.myk.R;

public class UiUtils {

  public static void enterImmersiveMode(Activity activity) {
    // In sticky immersive mode, both bars stay hidden and reappear only briefly after a swipe. The
    // layout flags keep content sized as if the bars were absent, so the view does not reflow when
    // they show.
    final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
        | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    activity.getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  public static void exitImmersiveMode(Activity activity) {
    // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag set by enterImmersiveMode.
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  public static void showMessageDialog(Context context, String title, String text,
                                       DialogInterface.OnClickListener positiveListener) {
    new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        .setTitle(title)
        .setMessage(text)
        .setPositiveButton(R.string.ok, positiveListener)
        .show();
  }

  public static void showInsufficientSpaceDialog(Context context,
                                       DialogInterface.OnClickListener positiveListener) {
    // Not cancelable, so back or an outside tap cannot dismiss it; only OK does, via
    // positiveListener.
    new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        .setTitle(R.string.warning)
        .setMessage(R.string.insufficient_space_message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, positiveListener)
        .show();
  }

  /**
   * Requires rootView to contain R.id.toolbar with an R.id.tv_title child, and activity to be an
   * AppCompatActivity; otherwise the cast or lookup fails.
   */
  public static void setupToolbar(View rootView, final Activity activity, String title) {
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setVisibility(View.VISIBLE);
    final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_title);
    toolbarTitle.setText(title);

    final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
    appCompatActivity.setSupportActionBar(toolbar);
    appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The built-in title is hidden because the title is shown in the custom TextView.
    appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentNavigator.navigateBack(activity);
      }
    });
  }
}

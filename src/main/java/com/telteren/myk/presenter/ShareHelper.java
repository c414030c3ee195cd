/*
 * Gives an activity view three services: a 33 ms handler loop that keeps its seek bars in step
 * with the player, a share chooser for a finished video file, and read and write access to the
 * free-user limitation flags in VideoPreferencesStore. Each flag setter loads the stored
 * FreeUserLimitation, changes one field and saves it back. Setters called one after another
 * therefore don't overwrite each other's fields.
 */
package com.telteren.myk.presenter;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.util.PreferencesStore;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.ActivityView;

import java.io.File;

public class ShareHelper {

  private final ActivityView view;
  private final Handler handler;
  private final PreferencesStore limitationStore;

  public ShareHelper(ActivityView view) {
    this.view = view;
    // new Handler() binds to the Looper of the constructing thread, so the refresh loop runs on
    // that thread and construction needs a thread that has a Looper.
    handler = new Handler();
    limitationStore = new VideoPreferencesStore(view.getContext());
  }

  /**
   * Reposts every 33 ms, calling syncSeekBarsToPlayer on each tick until cancelRefresh removes it.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override public void run() {
      view.syncSeekBarsToPlayer();
      scheduleRefresh();
    }
  };

  /**
   * Each call posts one more copy, so calling it while a loop is running starts a second chain;
   * cancelRefresh removes every pending post of the runnable.
   */
  public void scheduleRefresh() {
    handler.postDelayed(refreshRunnable, 33);
  }

  public void  cancelRefresh() {
    handler.removeCallbacks(refreshRunnable);
  }

  public void shareVideo(String videoFilePath) {
    // The authority must match a FileProvider declared for this app, and the file must sit under
    // one of its configured paths, or getUriForFile throws.
    Uri uri = FileProvider.getUriForFile(view.getContext(), "com.telteren.myk", new File(videoFilePath));
    ShareCompat.IntentBuilder builder = ShareCompat
      .IntentBuilder
      .from(view.getHostActivity())
      .setStream(uri)
      .setType("video/*");
    view.startActivityForResult(builder.createChooserIntent(), 100);
  }

  public boolean isFreeUser() {
    return limitationStore.isInAppBilling();
  }

  public boolean isFirstMixingDone() {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    return limitation.isFirstMixingDone();
  }

  public boolean isSecondDownloadAvailable() {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    // True only at exactly two downloads with the flag unset; at one or three downloads, or once
    // the flag is set, it is false.
    return !limitation.isSecondDownloadDone() && limitation.getDownloadCount() == 2;
  }

  public boolean isFourthDownloadAvailable() {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    return !limitation.isForthDownloadDone() && limitation.getDownloadCount() == 4;
  }

  public void setFirstMixingDone(boolean b) {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    limitation.setFirstMixingDone(b);
    limitationStore.saveFreeUserLimitation(limitation);
  }

  public void setFirstDownloadDone(boolean b) {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    limitation.setFirstDownloadDone(b);
    limitationStore.saveFreeUserLimitation(limitation);
  }

  public void setSecondDownloadDone(boolean b) {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    limitation.setSecondDownloadDone(b);
    limitationStore.saveFreeUserLimitation(limitation);
  }

  public void setFourthDownloadDone(boolean b) {
    FreeUserLimitation limitation = limitationStore.getFreeUserLimitation();
    limitation.setForthDownloadDone(b);
    limitationStore.saveFreeUserLimitation(limitation);
  }
}

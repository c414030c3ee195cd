/*
 * Callbacks for the mix screen: progress, error and cancellation. On success it receives the mixed
 * files together with their MetaInfo layout records.
 */
package com.telteren.myk.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

public interface MediaMixView {

  Context getContext();

  void showMixError();

  FragmentManager getFragmentManager();

  void showMixProgress();

  void cancelMix();

  void showMixResults(List<LocalMediaFile> localMediaFiles, List<MetaInfo> layoutInfo);
}

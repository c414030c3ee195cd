/*
 * Builds list rows for local audio files on top of LocalMediaAdapter: it inflates the
 * audio_file_row layout into a FileViewHolder and leaves all binding to the superclass, to which
 * the data and the action listener are passed straight through.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteren.myk.R;
import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

public class AudioFileAdapter extends LocalMediaAdapter {

  public AudioFileAdapter(Context context, List<LocalMediaFile> data, OnFileActionListener listener) {
    super(context, data, listener);
  }

  @Override
  public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_file_row, parent, false);
    return new FileViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
  }
}

/*
 * Video-row variant of the media list adapter. It inflates the video row layout and, after the
 * shared bind, loads each file's thumbnail from its path with Glide, showing a grey colour while
 * loading or on failure.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telteren.myk.R;
import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

public class VideoFileAdapter extends LocalMediaAdapter {

    private RequestOptions requestOptions = new RequestOptions();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    public VideoFileAdapter(Context context, List<LocalMediaFile> files, OnFileActionListener listener) {
        super(context, files, listener);
        // Runs after the field initializer, so the placeholder and error colour are set before any
        // bind uses these options.
        requestOptions.placeholder(R.color.download_queue_grey);
        requestOptions.error(R.color.download_queue_grey);
    }

    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_file_row, parent, false);
        // Because the holder is an inner class of the base adapter, it reads the adapter's
        // selection mode at this moment.
        return new FileViewHolder(view);
    }

    @Override
    public void bindViewHolder(FileViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        LocalMediaFile file = getFile(position);
        // Glide.with(view) ties the request to the view, and into() replaces any load still
        // pending on a recycled holder.
        Glide.with(holder.thumbnailView).setDefaultRequestOptions(requestOptions).load(file.getFilePath()).into(holder.thumbnailView);
    }
}

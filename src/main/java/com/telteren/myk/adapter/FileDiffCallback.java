/*
 * Compares two snapshots of media files for DiffUtil, matching entries by their file path. The
 * adapter passes a copy taken before removal as the old list and the trimmed live list as the new
 * one.
 */
package com.telteren.myk.adapter;

import android.support.v7.util.DiffUtil;

import com.telteren.myk.model.LocalMediaFile;

import java.util.List;

/**
 * {@link DiffUtil} callback to determine changes on the media file list
 */
public class FileDiffCallback extends DiffUtil.Callback {

    private final List<LocalMediaFile> oldList;
    private final List<LocalMediaFile> newList;

    public FileDiffCallback(List<LocalMediaFile> oldList, List<LocalMediaFile> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getFilePath().equals(newList.get(newItemPosition).getFilePath());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Uses the same path test as areItemsTheSame, so any item kept across the two lists is
        // reported as unchanged and is not rebound.
        return oldList.get(oldItemPosition).getFilePath().equals(newList.get(newItemPosition).getFilePath());
    }
}

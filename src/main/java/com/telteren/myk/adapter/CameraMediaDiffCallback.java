/*
 * DiffUtil callback that compares an old and a new list of camera media by each item's file path
 * on the camera. Items and contents both count as equal when the paths match, so an item found in
 * both lists is reported as unchanged or moved, never as changed.
 */
package com.telteren.myk.adapter;

import android.support.v7.util.DiffUtil;

import com.telteren.myk.model.CameraMediaProxy;

import java.util.List;

public class CameraMediaDiffCallback extends DiffUtil.Callback {

    private final List<CameraMediaProxy> oldList;

    private final List<CameraMediaProxy> newList;

    public CameraMediaDiffCallback(List<CameraMediaProxy> oldList, List<CameraMediaProxy> newList){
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
        return oldList.get(oldItemPosition).getFilePathOnCamera().equals(newList.get(newItemPosition).getFilePathOnCamera());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getFilePathOnCamera().equals(newList.get(newItemPosition).getFilePathOnCamera());
    }
}

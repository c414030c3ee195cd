/*
 * Supplies a RecyclerView with exactly one item, an ImageView that shows the current waveform
 * bitmap. setBitmap stores the bitmap and calls notifyDataSetChanged, which makes the list rebind
 * that item so it picks up the new image.
 */
package com.telteren.myk.audio.vwaveview;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WaveAdapter extends RecyclerView.Adapter<WaveAdapter.WaveHolder> {
    private Bitmap bitmap;

    // Provide a reference to the views for each data item
    class WaveHolder extends RecyclerView.ViewHolder {
        // the single item shows the waveform bitmap
        ImageView image;
        WaveHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(com.telteren.myk.R.id.img_wave);
        }
    }

    @Override
    public void onBindViewHolder(final WaveHolder holder, final int position) {
        bindWaveHolder(holder, position);
    }

    @Override
    public WaveHolder onCreateViewHolder(final ViewGroup parent, final int position) {
        return createWaveHolder(parent, position);
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        notifyDataSetChanged();
    }

    /**
     * Inflates list_item_wave with attachToRoot false, because RecyclerView adds the returned view
     * to the parent itself.
     */
    public WaveHolder createWaveHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(com.telteren.myk.R.layout.list_item_wave, parent, false);
        WaveHolder vh = new WaveHolder(v);
        return vh;
    }

    public void bindWaveHolder(final WaveHolder holder, final int position) {
        // A null or recycled bitmap is skipped, so the ImageView keeps whatever it showed before.
        if(null != bitmap && !bitmap.isRecycled()) {
            holder.image.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        // Always one item, because the whole waveform is a single bitmap.
        return 1;
    }
}

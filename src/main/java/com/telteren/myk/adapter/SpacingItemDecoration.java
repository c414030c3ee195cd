/*
 * Adds the same pixel gap on all four sides of every RecyclerView item. Neighbouring items
 * therefore end up twice the spacing apart, and edge items sit one spacing from the border.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(Context context, int sizeRes) {
        // Resolves a dimension resource to whole pixels first.
        this(context.getResources().getDimensionPixelSize(sizeRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

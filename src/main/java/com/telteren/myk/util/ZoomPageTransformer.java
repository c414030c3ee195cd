/*
 * Shrinks and fades ViewPager pages as they move away from the centre, and gives pages nearer the
 * centre a higher elevation.
 */
package com.telteren.myk.util;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    private ViewPager mPager;

    @Override
    public void transformPage(View page, float position) {
        if (mPager == null) {
            mPager = (ViewPager) page.getParent();
        }

        // The page centre's distance from the pager centre, as a fraction of pager width and
        // scaled by 0.9. A centred page gives 0 and scale 1; a full-width page one page away gives
        // 0.9 and scale 0.1.
        float centerXTranslation = (page.getLeft() - mPager.getScrollX() + (page.getMeasuredWidth() / 2) - (mPager.getMeasuredWidth() / 2)) * 0.9f;
        centerXTranslation = centerXTranslation / mPager.getMeasuredWidth();
        float absoluteTranslation = Math.abs(centerXTranslation);

        float scaleXY = 1f - absoluteTranslation;

        if (scaleXY > 0) {
            page.setScaleX(scaleXY);
            page.setScaleY(scaleXY);
            page.setAlpha(scaleXY);
            page.setTranslationX(-page.getWidth() * centerXTranslation * 0.1f);
        }

        ViewCompat.setElevation(page, scaleXY);
    }
}

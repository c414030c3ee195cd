package com.telteren.myk.audio.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp values to pixels for the given context's display.
 */
public final class DensityUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}

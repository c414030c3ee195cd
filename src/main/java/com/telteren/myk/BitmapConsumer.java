/*
 * Callback that receives a finished Bitmap and may throw IOException while handling it.
 */
package com.telteren.myk;

import android.graphics.Bitmap;

import java.io.IOException;

public interface BitmapConsumer {
    void onBitmapReady(Bitmap bitmap) throws IOException;
}

package com.torterex.media;

import android.graphics.Bitmap;

/**
 * Receives each extracted video frame as a bitmap, with its size, pixel format and time.
 */
public interface IBitmapObserver {

    IBitmapObserver EMPTY = new IBitmapObserver() {
        @Override
        public void processBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config, long timeUs) {
        }
    };

    /**
     * The bitmap is null when the frame at timeUs is already in the image cache.
     */
    void processBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config, long timeUs);
}

/*
 * Writes bitmaps to disk as PNG; for lossless PNG the quality argument 100 has no effect.
 */
package com.telteren.myk.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapSaver {

    public static void saveBitmapToPath(String path, Bitmap bitmapToSave) throws IOException {
        // append=false truncates any file that already exists at path.
        FileOutputStream fOut = new FileOutputStream(path, false);
        try {
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    /**
     * path is a String.format pattern that is filled with durationSoFarSeconds, so
     * "frame_%04d.png" with 12 gives frame_0012.png. The bitmap is recycled afterwards even when
     * the write fails, so the caller must not use it again.
     */
    public static void saveIndexedBitmap(Bitmap bitmapToSave, String path, int durationSoFarSeconds) throws IOException {
        File file = new File(String.format(path, durationSoFarSeconds));
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            if (bitmapToSave != null && !bitmapToSave.isRecycled()) {
                bitmapToSave.recycle();
            }
        }
    }
}

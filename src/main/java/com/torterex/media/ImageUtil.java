package com.torterex.media;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to image files.
 */
public class ImageUtil {

    /**
     * Compresses bitmap into file in the given format and quality (0-100) and returns the file's Uri.
     */
    public static Uri writeToDisk(Bitmap bitmap, ImageOutputFormat format, int quality, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format.mCompressFormat, quality, out)) {
                throw new IOException("could not write " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}

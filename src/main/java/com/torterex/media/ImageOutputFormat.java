/*
 * Pairs each image format with its Bitmap compression format and file extension; JPEG is the only
 * one.
 */
package com.torterex.media;

import android.graphics.Bitmap;

/**
 * The file format extracted images are written in.
 */
public enum ImageOutputFormat {

    JPEG(Bitmap.CompressFormat.JPEG, "jpg");

    /**
     * Package-private so that ImageUtil can pass it to Bitmap.compress.
     */
    final Bitmap.CompressFormat mCompressFormat;
    private final String mExtension;

    ImageOutputFormat(Bitmap.CompressFormat compressFormat, String extension) {
        mCompressFormat = compressFormat;
        mExtension = extension;
    }

    public String getExtension() {
        return mExtension;
    }
}

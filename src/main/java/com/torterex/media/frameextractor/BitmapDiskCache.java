/*
 * Stores extracted frames as JPEG files under a cache directory, keyed by the relative path that
 * createID builds. contains checks whether that file exists, while get and put resolve the id
 * against the directory into a file Uri. put compresses the bitmap to that path at the configured
 * quality, creating missing parent directories first. clear walks the directory and deletes the
 * files beneath it.
 */
package com.torterex.media.frameextractor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapDiskCache implements FrameExtractorImpl.Cache {

    private static final String LOG_TAG = "BitmapDiskCache";

    private final File mCacheDir;

    /**
     * JPEG quality handed unchanged to Bitmap.compress, which takes 0 to 100.
     */
    private final int mImageQuality;

    public BitmapDiskCache(File cacheDir, int imageQuality) {
        mCacheDir = cacheDir;
        mImageQuality = imageQuality;
    }

    @Override
    public boolean contains(String id) {
        File cached = new File(mCacheDir, id);
        return cached.exists();
    }

    @Override
    public Uri get(String id) {
        // Builds the Uri without touching the disk, so it only points at a real file when contains
        // returned true first.
        return createUri(id);
    }

    @Override
    public Uri put(String id, Bitmap bitmap) {

        Uri uri = createUri(id);
        // A false result from compress becomes an exception here, so callers never get back a Uri
        // for a file that wasn't written.
        boolean written = writeBitmapToFile(uri.getPath(), bitmap);
        if (written) {
            return uri;
        } else {
            throw new RuntimeException("Problem putting Bitmap into the cache!");
        }
    }

    public void clear() {
        deleteDirectory(mCacheDir);
    }

    void deleteDirectory(File dir) {
        // Recurses into subdirectories and calls delete only on plain files.
        File[] files = dir.listFiles();
        // Directory does not exist or cannot be read
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * "&lt;source hash&gt;/&lt;width&gt;x&lt;height&gt;/&lt;frame index&gt;.jpg", so each source and size gets
     * its own directory.
     */
    @Override
    public String createID(Uri sourceFile, FrameSize frameSize, int frameIndex) {
        // For frame 7 at 320x240 this yields the hex hash, then "320x240", then "7.jpg", joined by
        // the platform separator.
        return Integer.toHexString(sourceFile.hashCode()) + File.separator + frameSize.width + "x"
                + frameSize.height + File.separator + frameIndex + ".jpg";
    }

    protected Uri createUri(String id) {
        File f = new File(mCacheDir, id);
        return Uri.fromFile(f);
    }


    protected boolean writeBitmapToFile(String path, Bitmap bitmap) {
        // Keeps everything up to and including the last separator, so ".../320x240/7.jpg" gives
        // ".../320x240/", which mkdirs creates before the stream opens.
        String dirPath = path.substring(0, path.lastIndexOf(File.separator) + 1);

        FileOutputStream fos = null;
        boolean success;
        try {
            new File(dirPath).mkdirs();
            fos = new FileOutputStream(path);
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, mImageQuality, fos);
        } catch (Exception e) {
            // Any I/O failure while opening or writing is rethrown unchecked rather than returned
            // as false.
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failure to close is only logged and doesn't change the result.
                    Log.w(LOG_TAG, e);
                }
            }
        }

        return success;
    }
}

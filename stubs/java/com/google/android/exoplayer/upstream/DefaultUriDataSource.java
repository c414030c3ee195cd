// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the URI data source.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens the media a URI names. The stand-in opens local files only (file URIs or plain paths), so
 * the context, transfer listener and user agent a network source would need are not used.
 */
public final class DefaultUriDataSource {

    public DefaultUriDataSource(Context context, String userAgent) {
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter listener, String userAgent) {
    }

    public RandomAccessFile open(Uri uri) throws IOException {
        String path = uri.getPath() != null ? uri.getPath() : uri.toString();
        return new RandomAccessFile(new File(path), "r");
    }
}

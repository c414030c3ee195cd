// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: MIME type names.
package com.google.android.exoplayer.util;

/**
 * MIME types of the tracks the code handles.
 */
public final class MimeTypes {

    public static final String VIDEO_H264 = "video/avc";

    private MimeTypes() {
    }
}

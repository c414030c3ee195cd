package com.torterex.media;

import android.net.Uri;
import android.util.LruCache;

/**
 * The images extracted so far, keyed by frame time, least recently used dropped first.
 */
public class ImageLruCache extends LruCache<Long, ImageLruCache.ImageDescriptor> {

    /**
     * Frames kept until an extraction job asks for more.
     */
    private static final int DEFAULT_MAX_SIZE = 30;

    public ImageLruCache() {
        super(DEFAULT_MAX_SIZE);
    }

    public void put(ImageDescriptor image) {
        put(image.timeUs, image);
    }

    /**
     * An image file of one frame.
     */
    public static class ImageDescriptor {
        public final long timeUs;
        public final Uri uri;
        public final int width;
        public final int height;
        public final ImageOutputFormat outputFormat;

        public ImageDescriptor(long timeUs, Uri uri, int width, int height) {
            this.timeUs = timeUs;
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.outputFormat = formatOf(uri);
        }

        /**
         * The format whose extension the file name ends with.
         */
        private static ImageOutputFormat formatOf(Uri uri) {
            String path = uri.getPath();
            for (ImageOutputFormat format : ImageOutputFormat.values()) {
                if (path != null && path.endsWith("." + format.getExtension())) {
                    return format;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "ImageDescriptor(" + timeUs + "," + uri + "," + width + "x" + height + ")";
        }
    }
}

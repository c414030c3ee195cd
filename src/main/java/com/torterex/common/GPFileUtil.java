package com.torterex.common;

import java.io.File;

/**
 * File helpers.
 */
public final class GPFileUtil {
    private GPFileUtil() {
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}

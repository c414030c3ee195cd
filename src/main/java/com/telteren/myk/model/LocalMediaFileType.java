/*
 * Tells whether a local media file is audio or video.
 */
package com.telteren.myk.model;

public enum LocalMediaFileType {
    AUDIO,
    VIDEO
}

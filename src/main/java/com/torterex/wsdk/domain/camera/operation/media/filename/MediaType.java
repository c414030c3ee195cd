package com.torterex.wsdk.domain.camera.operation.media.filename;

/**
 * Kind of content a camera file holds.
 */
public enum MediaType {
    VIDEO,
    PHOTO,
    AUDIO,
    UNKNOWN
}

package com.torterex.wsdk.domain.camera.operation.media.model;

/**
 * Turns each item parsed from a camera media list into the caller's media type.
 *
 * @param <T> the caller's media type
 */
public interface ICameraMediaFactory<T> {

    T createCameraMedia(GpCameraMedia gpMediaListItem);
}

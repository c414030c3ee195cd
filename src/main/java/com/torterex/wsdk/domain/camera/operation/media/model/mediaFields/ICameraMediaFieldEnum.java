package com.torterex.wsdk.domain.camera.operation.media.model.mediaFields;

/**
 * Marks an enum of media metadata fields, so a media list can report which of them the camera
 * does not support.
 */
public interface ICameraMediaFieldEnum {
}

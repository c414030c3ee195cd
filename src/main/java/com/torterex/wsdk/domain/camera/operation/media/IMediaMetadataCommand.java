package com.torterex.wsdk.domain.camera.operation.media;

/**
 * A command that reads one kind of metadata of a camera file from gpMediaMetadata.
 */
public interface IMediaMetadataCommand {

    /**
     * @return the metadata URL template for the file; %1$s stands for the camera address
     */
    String getUriPath(String filePathOnCamera);
}

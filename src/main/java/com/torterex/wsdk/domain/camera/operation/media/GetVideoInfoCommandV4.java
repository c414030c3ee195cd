/*
 * Requests v4 video metadata for an MP4 file on the camera and parses it into GpVideoMetaDataV4.
 * execute passes the stored path, the URL from getUriPath, the MP4-only extension list and the
 * parsing handler to MetadataHelper, which returns the command result.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpVideoMetaDataV4;

import java.io.InputStream;

/**
 * Command that retrieves the video info. of a file path.
 *
 */
public class GetVideoInfoCommandV4 extends CameraCommandBase<GpVideoMetaDataV4> implements IMediaMetadataCommand {

    /**
     * Only MP4 is listed here, unlike the photo command, which uses the same v4info query.
     */
    private final String[] ALLOWED_EXTENSIONS = {"MP4"};
    private final MetadataHelper mMetadataHelper = new MetadataHelper();
    private final IHttpResponseHandler<GpVideoMetaDataV4> mResponseHandler = new IHttpResponseHandler<GpVideoMetaDataV4>() {
        @Override
        public GpVideoMetaDataV4 handleResponse(InputStream inputStream) {
            // Parsing of the whole response body is left to GpVideoMetaDataV4.newInstance.
            return GpVideoMetaDataV4.newInstance(inputStream);
        }
    };

    private final String mFilePathOnCamera;

    public GetVideoInfoCommandV4(String filePathOnCamera) {
        this.mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<GpVideoMetaDataV4> execute(GpControlHttpCommandSender sender) {
        return mMetadataHelper.execute(sender, mFilePathOnCamera, getUriPath(mFilePathOnCamera), ALLOWED_EXTENSIONS, mResponseHandler);
    }

    @Override
    public String getUriPath(String filePathOnCamera) {
        // The raw path goes into p= unencoded, and %1$s stays in the string for the host.
        return "http://%1$s:8080/gp/gpMediaMetadata"
                + "?p=" + filePathOnCamera
                + "&t=v4info";
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA_V4";
    }
}

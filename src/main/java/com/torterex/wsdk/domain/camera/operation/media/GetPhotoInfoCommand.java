/*
 * Requests v4 photo metadata for a JPG or JPEG file on the camera and parses it into
 * GpPhotoMetaData. execute hands the stored path, the v4info URL from getUriPath, the extension
 * list and the parsing handler to MetadataHelper.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpPhotoMetaData;

import java.io.InputStream;

public class GetPhotoInfoCommand extends CameraCommandBase<GpPhotoMetaData> implements IMediaMetadataCommand {

    private final String[] ALLOWED_EXTENSIONS = {"JPG", "JPEG"};
    private final IHttpResponseHandler<GpPhotoMetaData> mResponseHandler = new IHttpResponseHandler<GpPhotoMetaData>() {
        @Override
        public GpPhotoMetaData handleResponse(InputStream inputStream) {
            // The whole stream goes to GpPhotoMetaData.newInstance to build the result.
            return GpPhotoMetaData.newInstance(inputStream);
        }
    };
    private final MetadataHelper mMetadataHelper = new MetadataHelper();
    private final String mFilePathOnCamera;

    public GetPhotoInfoCommand(String filePathOnCamera) {
        this.mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<GpPhotoMetaData> execute(GpControlHttpCommandSender sender) {
        return mMetadataHelper.execute(sender, mFilePathOnCamera, getUriPath(mFilePathOnCamera), ALLOWED_EXTENSIONS, mResponseHandler);
    }

    @Override
    public String getUriPath(String filePathOnCamera) {
        // Uses the same endpoint and t=v4info query as GetVideoInfoCommandV4, which also shares
        // this command key. The two commands differ in their extension list and in the type parsed
        // from the response.
        return "http://%1$s:8080/gp/gpMediaMetadata"
                + "?p=" + filePathOnCamera
                + "&t=v4info";
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA_V4";
    }
}

/*
 * Fetches version 5 metadata for one video file on the camera over the HTTP control channel.
 * execute passes four things to a MetadataHelper that each command instance owns: the file path,
 * the URL template from getUriPath, the allowed extensions and a response handler. The handler
 * turns the response stream into a GpVideoMetaDataV5.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpVideoMetaDataV5;

import java.io.InputStream;

public class GetVideoInfoCommandV5 extends CameraCommandBase<GpVideoMetaDataV5> implements IMediaMetadataCommand {

    /**
     * MP4 is the only entry, and this array is handed to MetadataHelper on every execute call.
     */
    private final String[] ALLOWED_EXTENSIONS = {"MP4"};
    private final String mFilePathOnCamera;
    private final MetadataHelper mMetadataHelper;
    /**
     * Stateless, so one handler instance serves every response that this command receives.
     */
    private final IHttpResponseHandler<GpVideoMetaDataV5> mResponseHandler = new IHttpResponseHandler<GpVideoMetaDataV5>() {
        @Override
        public GpVideoMetaDataV5 handleResponse(InputStream stream) {
            return GpVideoMetaDataV5.newInstance(stream);
        }
    };

    public GetVideoInfoCommandV5(String filePathOnCamera) {
        super();
        mMetadataHelper = new MetadataHelper();
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<GpVideoMetaDataV5> execute(GpControlHttpCommandSender sender) {
        return mMetadataHelper.execute(sender, mFilePathOnCamera, getUriPath(mFilePathOnCamera), ALLOWED_EXTENSIONS, mResponseHandler);
    }

    @Override
    public String getUriPath(String filePathOnCamera) {
        return "http://%1$s:8080/gp/gpMediaMetadata?p=" + filePathOnCamera + "&t=v5info";
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA_V5";
    }
}

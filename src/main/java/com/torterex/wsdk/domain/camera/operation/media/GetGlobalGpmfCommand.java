/*
 * Downloads the global GPMF data of a camera media file as raw bytes. execute builds a
 * gpMediaMetadata URL with t=gpmf for the stored path. It then passes the path, that URL, the
 * allowed extensions and a buffering handler to MetadataHelper, which produces the result. The
 * handler reads the full body and falls back to an empty array on an IOException.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.Log;

import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Command to get global GPMF data from a media file
 */
public class GetGlobalGpmfCommand extends CameraCommandBase<byte[]> implements IMediaMetadataCommand {

    /**
     * MP4, JPG and JPEG are the extensions handed to MetadataHelper for this request.
     */
    private final String[] ALLOWED_EXTENSIONS = {"MP4", "JPG", "JPEG"};
    private final MetadataHelper mMetadataHelper = new MetadataHelper();
    private final IHttpResponseHandler<byte[]> mResponseHandler = new IHttpResponseHandler<byte[]>() {
        @Override
        public byte[] handleResponse(InputStream inputStream) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                return bos.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "Exception in parsing response: ", e);
                return new byte[0];
            }
        }
    };
    private final String mFilePathOnCamera;

    public GetGlobalGpmfCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<byte[]> execute(GpControlHttpCommandSender sender) {
        return mMetadataHelper.execute(sender, mFilePathOnCamera, getUriPath(mFilePathOnCamera), ALLOWED_EXTENSIONS, mResponseHandler);
    }

    @Override
    public String getUriPath(String filePathOnCamera) {
        // The path is appended to the query exactly as given, without encoding, and %1$s is left
        // for the host.
        return "http://%1$s:8080/gp/gpMediaMetadata"
                + "?p=" + filePathOnCamera
                + "&t=gpmf";
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA_V5";
    }
}

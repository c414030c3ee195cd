/*
 * Fetches the current session's media list over gpControl HTTP and parses it into a MediaResponse
 * of session files. execute hands the URL template and mResponseHandler to the sender. The handler
 * runs this instance's MediaListParser on the body and wraps each parsed item in a
 * GpCameraSessionFile through an inline factory. The HTTP response code decides success, and the
 * parsed body goes along as data.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraSessionFile;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the files of the camera's current session (gpMediaList?f=ses), in the media list format.
 */
public class GetSessionFilesCommand extends CameraCommandBase<MediaResponse<GpCameraSessionFile>> {

    /**
     * %1$s stands for the camera address; the port and the path are fixed.
     */
    private static final String GP_SESSION_LIST = "http://%1$s:8080/gp/gpMediaList?f=ses";

    private final MediaListParser<GpCameraSessionFile> mMediaListParser = new MediaListParser<>();
    private final IHttpResponseHandler<MediaResponse<GpCameraSessionFile>> mResponseHandler =
            new IHttpResponseHandler<MediaResponse<GpCameraSessionFile>>() {
                @Override
                public MediaResponse<GpCameraSessionFile> handleResponse(InputStream inputStream) {
                    return mMediaListParser.parse(inputStream, new ICameraMediaFactory<GpCameraSessionFile>() {
                        @Override
                        public GpCameraSessionFile createCameraMedia(GpCameraMedia gpMediaListItem) {
                            return new GpCameraSessionFile(gpMediaListItem);
                        }
                    });
                }
            };

    public static GetSessionFilesCommand newInstance() {
        return new GetSessionFilesCommand();
    }

    @Override
    public CameraCommandResult<MediaResponse<GpCameraSessionFile>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<GpCameraSessionFile>> resp;
        try {
            resp = sender.send(GP_SESSION_LIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            // An IOException is not rethrown; the shared HttpResponse.FAIL takes the place of the
            // response, and the result's success and data are read from it.
            resp = HttpResponse.FAIL;
        }
        // The body is passed as data whatever the code is, so a caller should check isSuccess
        // before it relies on getData.
        return new CameraCommandResult<>(GPHttpUtil.isSuccess(resp.getResponseCode()), resp.getBody());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SESSION_LIST";
    }
}

/*
 * Fetches the camera's media list from the gpMediaList endpoint and converts it into a
 * MediaResponse whose items are of the caller's type T. Each execute overload sends the same
 * request through its sender with the shared handler. That handler hands the stream to
 * MediaListParser together with the factory that maps each GpCameraMedia item to T. newInstance
 * builds a command whose factory returns each item unchanged.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Get Camera Media
 */
public class GetCameraMediaCommand<T> extends CameraCommandBase<MediaResponse<T>> {
    /**
     * The host is left as the %1$s placeholder, and the URL is handed to the sender unformatted.
     */
    private static final String GP_MEDIALIST = "http://%1$s:8080/gp/gpMediaList";

    private final MediaListParser<T> mMediaListParser = new MediaListParser<>();
    /**
     * The handler can read mMediaFactory even though that field is declared later, because it
     * reads it only when a response arrives, after the constructor has set it.
     */
    private final IHttpResponseHandler<MediaResponse<T>> mResponseHandler = new IHttpResponseHandler<MediaResponse<T>>() {
        @Override
        public MediaResponse<T> handleResponse(InputStream inputStream) {
            return mMediaListParser.parse(inputStream, mMediaFactory);
        }
    };
    private final ICameraMediaFactory<T> mMediaFactory;

    public GetCameraMediaCommand(ICameraMediaFactory<T> mediaFactory) {
        mMediaFactory = mediaFactory;
    }

    public static GetCameraMediaCommand<GpCameraMedia> newInstance() {
        return new GetCameraMediaCommand<>(new IdentityFactory());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<T>> resp;
        try {
            resp = sender.send(GP_MEDIALIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            // An IOException is replaced by HttpResponse.FAIL, so the result's success flag and
            // body come from that response rather than from an exception.
            resp = HttpResponse.FAIL;
        }

        return new CameraCommandResult<>(GPHttpUtil.isSuccess(resp.getResponseCode()), resp.getBody());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(LegacyCameraCommandSender sender) {
        HttpResponse<MediaResponse<T>> resp;
        try {
            resp = sender.send(GP_MEDIALIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            resp = HttpResponse.FAIL;
        }

        return new CameraCommandResult<>(GPHttpUtil.isSuccess(resp.getResponseCode()), resp.getBody());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_LIST";
    }

    static class IdentityFactory implements ICameraMediaFactory<GpCameraMedia> {
        @Override
        public GpCameraMedia createCameraMedia(GpCameraMedia gpMediaListItem) {
            return gpMediaListItem;
        }
    }
}

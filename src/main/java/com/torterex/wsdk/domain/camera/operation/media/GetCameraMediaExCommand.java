/*
 * Fetches the extended media listing from gpMediaListEx and parses it with MediaListExParser into
 * a MediaResponse of the caller's item type T. The two execute overloads differ only in the sender
 * type: both send the same URL with the shared handler. The handler passes every parsed
 * GpCameraMedia through the factory to obtain T. newInstance supplies IdentityFactory, giving
 * results typed as GpCameraMedia.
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

public class GetCameraMediaExCommand<T> extends CameraCommandBase<MediaResponse<T>> {
    private static final String GP_MEDIALIST_EX = "http://%1$s:8080/gp/gpMediaListEx";

    /**
     * Created once per command, so repeated executions reuse the same parser instance.
     */
    private final MediaListExParser<T> mMediaListParser = new MediaListExParser<>();
    /**
     * The handler reads mMediaFactory only when it is invoked, and by then the later-declared
     * field has already been assigned.
     */
    private final IHttpResponseHandler<MediaResponse<T>> mResponseHandler = new IHttpResponseHandler<MediaResponse<T>>() {
        @Override
        public MediaResponse<T> handleResponse(InputStream inputStream) {
            return mMediaListParser.parse(inputStream, mMediaFactory);
        }
    };
    private final ICameraMediaFactory<T> mMediaFactory;

    public GetCameraMediaExCommand(ICameraMediaFactory<T> mediaFactory) {
        mMediaFactory = mediaFactory;
    }

    public static GetCameraMediaExCommand<GpCameraMedia> newInstance() {
        return new GetCameraMediaExCommand<>(new IdentityFactory());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<T>> resp;
        try {
            resp = sender.send(GP_MEDIALIST_EX, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            resp = HttpResponse.FAIL;
        }

        // Success comes from GPHttpUtil.isSuccess on the status code. The body is passed on as the
        // parser returned it, even when the status indicates failure.
        return new CameraCommandResult<>(GPHttpUtil.isSuccess(resp.getResponseCode()), resp.getBody());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(LegacyCameraCommandSender sender) {
        HttpResponse<MediaResponse<T>> resp;
        try {
            resp = sender.send(GP_MEDIALIST_EX, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            resp = HttpResponse.FAIL;
        }

        return new CameraCommandResult<>(GPHttpUtil.isSuccess(resp.getResponseCode()), resp.getBody());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_LIST_EX";
    }

    /**
     * Returns its argument, so list items pass through without conversion.
     */
    static class IdentityFactory implements ICameraMediaFactory<GpCameraMedia> {
        @Override
        public GpCameraMedia createCameraMedia(GpCameraMedia gpMediaListItem) {
            return gpMediaListItem;
        }
    }

}

/*
 * Fetches video metadata for a camera file path and deserialises the JSON response with Gson into
 * VideoMetaData. Both execute overloads build a gpMediaMetadata URL from the same path but request
 * different types: the GpControl sender asks for t=videoinfo and the legacy sender for t=dur. Each
 * overload treats any 2xx status as success and turns an IOException into a logged failure
 * carrying the exception's message.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.google.gson.Gson;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.VideoMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Command that retrieves the video info. of a file path.
 *
 */
public class GetVideoInfoCommand extends CameraCommandBase<VideoMetaData> {

    private static final String TAG = GetVideoInfoCommand.class.getSimpleName();

    private final IHttpResponseHandler<VideoMetaData> mResponseHandler = new IHttpResponseHandler<VideoMetaData>() {
        @Override
        public VideoMetaData handleResponse(InputStream inputStream) {
            // A new Gson is built for each response, and the reader uses the platform default
            // charset because none is given.
            return new Gson().fromJson(new InputStreamReader(inputStream), VideoMetaData.class);
        }
    };

    private final String mFilePathOnCamera;

    public GetVideoInfoCommand(String filePathOnCamera) {
        this.mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<VideoMetaData> execute(GpControlHttpCommandSender sender) {
        HttpResponse<VideoMetaData> resp;
        try {
            resp = sender.send(getVideoInfoUri(mFilePathOnCamera, "videoinfo"), 5000,
                    5000, mResponseHandler);
        } catch (IOException e) {
            Log.e(TAG, "execute:error", e);
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        // Status 200 gives 200/100 = 2 and success, while 500 gives 5 and failure; the parsed body
        // is returned in either case.
        return new CameraCommandResult<>((resp.getResponseCode() / 100 == 2 ? true : false), resp.getBody());
    }

    @Override
    public CameraCommandResult<VideoMetaData> execute(LegacyCameraCommandSender sender) {
        HttpResponse<VideoMetaData> resp;
        try {
            resp = sender.send(getVideoInfoUri(mFilePathOnCamera, "dur"), 5000,
                    5000, mResponseHandler);
        } catch (IOException e) {
            Log.e(TAG, "execute:error", e);
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        return new CameraCommandResult<>((resp.getResponseCode() / 100 == 2), resp.getBody());
    }

    /**
     * Builds the URL by plain concatenation: path "/100GOPRO/GOPR0001.MP4" with type "dur" yields
     * "...gpMediaMetadata?p=/100GOPRO/GOPR0001.MP4&t=dur", with %1$s left for the host.
     */
    private String getVideoInfoUri(String filePathOnCamera,String type) {
        final String queryType = "&t=" + type;
        return "http://%1$s:8080/gp/gpMediaMetadata" + "?p="
                + filePathOnCamera + queryType ;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA";
    }
}

/*
 * Fetches a video's metadata over gpControl HTTP and turns its "dur" field into the duration.
 * execute builds the metadata URL from the file path, and the sender runs mResponseHandler on the
 * body; the handler gets a fresh parser from DurationParserBase for each response. An IOException,
 * a non-success code, a missing body or the parser's RESULT_FAIL each give a failed result with a
 * message, and only a readable duration succeeds.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.common.GPHttpUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the duration of a video on the camera, in whole seconds, from the "dur" field of its
 * video info (gpMediaMetadata, t=videoinfo).
 */
public class VideoDurationCommand extends CameraCommandBase<Integer> {

    private static final String TAG = VideoDurationCommand.class.getSimpleName();

    private final IHttpResponseHandler<Integer> mResponseHandler = new IHttpResponseHandler<Integer>() {
        @Override
        public Integer handleResponse(InputStream inputStream) {
            return DurationParserBase.newInstance().parse(inputStream);
        }
    };

    private final String mFilePathOnCamera;

    public VideoDurationCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Integer> execute(GpControlHttpCommandSender sender) {
        final HttpResponse<Integer> resp;
        try {
            // The path is appended unencoded; %1$s is left for the sender to fill in.
            resp = sender.send("http://%1$s:8080/gp/gpMediaMetadata?p=" + mFilePathOnCamera + "&t=videoinfo",
                    5000, 5000, mResponseHandler);
        } catch (IOException e) {
            Log.e(TAG, "execute:error", e);
            // The exception's message, which may be null, becomes the error text; there is no
            // response code on this path.
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        final Integer duration = resp.getBody();
        // duration is checked for null first, so the comparison with RESULT_FAIL unboxes only a
        // non-null Integer and cannot throw.
        if (!GPHttpUtil.isSuccess(resp.getResponseCode()) || duration == null || duration == DurationParserBase.RESULT_FAIL) {
            return new CameraCommandResult<>(false, null, "no duration for " + mFilePathOnCamera
                    + ", response code " + resp.getResponseCode());
        }
        return new CameraCommandResult<>(true, duration);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA";
    }
}

/*
 * Reads the SD card's identifier using the camera's media list request with f=ses. The handler
 * parses the stream with SdCardIdParser and returns the GUID. execute maps the HTTP status and
 * body to a result whose value is an empty string when no identifier is available.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.IOException;
import java.io.InputStream;

public class GetSdcardIdCommand extends CameraCommandBase<String> {

    private final IHttpResponseHandler mResponseHandler = new IHttpResponseHandler() {
        @Override
        public String handleResponse(InputStream inputStream) {
            // A null factory is passed, and a null response or an empty GUID both become "".
            MediaResponse mediaResponse = mSdCardIdParser.parse(inputStream, null);
            String guid = mediaResponse != null ? mediaResponse.getSdCardGuid() : "";
            return TextUtils.isEmpty(guid) ? "" : guid;
        }
    };
    private static final String GET_SDCARD_ID_URL = "http://%1$s:8080/gp/gpMediaList?f=ses";
    private final SdCardIdParser mSdCardIdParser = new SdCardIdParser();

    @Override
    public CameraCommandResult<String> execute(GpControlHttpCommandSender sender) {
        HttpResponse<String> resp;
        try {
            resp = sender.send(GET_SDCARD_ID_URL, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            resp = HttpResponse.FAIL;
        }

        // Integer division accepts any 2xx code: 204/100 is 2 and passes, while 404/100 is 4 and
        // returns a failure with no value.
        if (resp.getResponseCode() / 100 != 2) {
            return new CameraCommandResult<>(false);
        }

        String body = resp.getBody();
        // A body of "0" is treated the same as having no identifier.
        if (body != null && !"0".equals(body)) {
            return new CameraCommandResult<>(true, body);
        } else {
            return new CameraCommandResult<>(true, "");
        }
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SDCARD_GET_ID";
    }
}

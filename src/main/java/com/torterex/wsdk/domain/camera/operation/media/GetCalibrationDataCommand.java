/*
 * Downloads the camera's calibration data as raw bytes from the getCalData endpoint. The anonymous
 * handler buffers the whole response body. execute turns the sender's response into a
 * CameraCommandResult whose data is never null, using an empty array whenever nothing was read.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.Log;

import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Command for retrieving camera's calibration data
 */
public class GetCalibrationDataCommand extends CameraCommandBase<byte[]> {

    /**
     * Copies the stream in 2048-byte reads until read returns -1. On an IOException, any bytes
     * already read are dropped and an empty array is returned.
     */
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

    @Override
    public CameraCommandResult<byte[]> execute(GpControlHttpCommandSender sender) {
        HttpResponse<byte[]> resp;

        try {
            resp = sender.send("http://%1$s:8080/gp/gpControl/getCalData", 5000, 5000, mResponseHandler);
        } catch (IOException e) {
            // A transport failure yields a failed result with an empty array and a message,
            // instead of propagating the exception.
            return new CameraCommandResult<>(false, new byte[0], "IOException calling calibration data");
        }
        byte[] data = resp.getBody();

        // Replacing a null body lets callers use the array without a null check.
        if (data == null) {
            data = new byte[0];
        }

        return new CameraCommandResult<>(resp.isSuccess(), data);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_CALIBRATION_FILE_GET";
    }
}

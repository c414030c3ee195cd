package com.torterex.wsdk.domain.camera.response;

import com.torterex.common.GPHttpUtil;

/**
 * The raw answer to a gpControl command: its HTTP response code and body bytes. Code 0 stands for
 * no answer.
 */
public class CameraHttpResponse {

    private final int mResponseCode;
    private final byte[] mResponse;

    public CameraHttpResponse(int responseCode, byte[] response) {
        mResponseCode = responseCode;
        mResponse = response;
    }

    /**
     * @return true for a 2xx response code
     */
    public boolean isSuccess() {
        return GPHttpUtil.isSuccess(mResponseCode);
    }

    public byte[] getResponse() {
        return mResponse;
    }
}

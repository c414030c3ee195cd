package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.wsdk.domain.camera.GoProCamera;

/**
 * What GpCameraConnector answers to a connect request (the request is named for reference only):
 * the connected camera, or the failure status (see GpConnectionStateEnum) and message.
 */
public class GpConnectionResponse {

    private final boolean mSuccess;
    private final int mStatus;
    private final String mErrorMessage;
    private final GoProCamera mCamera;

    /**
     * A response without a camera; the status tells what happened.
     */
    public GpConnectionResponse(boolean success, int status, String errorMessage, GpConnectionRequest request) {
        mSuccess = success;
        mStatus = status;
        mErrorMessage = errorMessage;
        mCamera = null;
    }

    /**
     * A successful connection (status 2) to the camera.
     */
    public GpConnectionResponse(GoProCamera camera, GpConnectionRequest request) {
        mSuccess = true;
        mStatus = 2;
        mErrorMessage = null;
        mCamera = camera;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public GoProCamera getCamera() {
        return mCamera;
    }
}

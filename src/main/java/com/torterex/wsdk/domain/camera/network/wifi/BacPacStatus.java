package com.torterex.wsdk.domain.camera.network.wifi;

import java.io.IOException;

/**
 * The legacy camera's bacpac/se answer: the Wi-Fi module's view of the camera. Layout of the
 * binary answer: byte 0 status (0 = OK), 1 camera attached, 2 Wi-Fi RSSI (unsigned), 3 camera
 * powered on, 4 camera ready, 5 BOSS ready, 6 Wi-Fi module battery percent; flags are non-zero for
 * true.
 */
class BacPacStatus {

    private static final int LENGTH = 7;

    private final boolean mCameraAttached;
    private final int mRssi;
    private final boolean mCameraPowerOn;
    private final boolean mCameraReady;
    private final boolean mBossReady;
    private final int mBacPacBattery;

    BacPacStatus(byte[] answer) throws IOException {
        if (answer == null || answer.length < LENGTH || answer[0] != 0) {
            throw new IOException("invalid bacpac/se answer");
        }
        mCameraAttached = answer[1] != 0;
        mRssi = answer[2] & 0xFF;
        mCameraPowerOn = answer[3] != 0;
        mCameraReady = answer[4] != 0;
        mBossReady = answer[5] != 0;
        mBacPacBattery = answer[6] & 0xFF;
    }

    public boolean isCameraAttached() {
        return mCameraAttached;
    }

    public int getRSSI() {
        return mRssi;
    }

    public boolean isCameraPowerOn() {
        return mCameraPowerOn;
    }

    public boolean isCameraReady() {
        return mCameraReady;
    }

    public boolean isBOSSReady() {
        return mBossReady;
    }

    public int getBacPacBattery() {
        return mBacPacBattery;
    }
}

package com.torterex.wsdk.domain.camera.network.wifi;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.Map;

/**
 * The legacy camera's settings answer (camera/se, extended camera/sx). Layout of the binary
 * answer, numbers big-endian and unsigned, flags non-zero for true: byte 0 status (0 = OK), 1 mode
 * (LegacyHttpStatusUpdater.CameraMode), 2 shutter on, 3 locate on, 4 Protune at default, 5 preview
 * available, 6 looping, 7 camera battery level, 8-9 photos available, 10-11 photos on card, 12-13
 * video minutes available, 14-15 videos on card, 16-19 playback position. The extended answer adds
 * byte 20 firmware-update mode and byte 21 3D ready. The setting-like values are also kept in the
 * settings bag under the keys GoProCamera knows them by.
 */
class CamFields {

    private static final int LENGTH = 20;
    private static final int EXTENDED_LENGTH = 22;

    private final int mMode;
    private final boolean mShutterOn;
    private final boolean mLocateOn;
    private final boolean mProtuneDefault;
    private final long mPhotosAvailable;
    private final long mPhotosOncard;
    private final long mVideoAvailable;
    private final long mVideoOncard;
    private final long mPlaybackPos;
    private final Map<String, Number> mSettingsBag = new ArrayMap<>();

    CamFields(byte[] answer, boolean extended) throws IOException {
        if (answer == null || answer.length < (extended ? EXTENDED_LENGTH : LENGTH) || answer[0] != 0) {
            throw new IOException("invalid camera settings answer");
        }
        mMode = answer[1] & 0xFF;
        mShutterOn = answer[2] != 0;
        mLocateOn = answer[3] != 0;
        mProtuneDefault = answer[4] != 0;
        mSettingsBag.put("is_preview_available", answer[5] & 0xFF);
        mSettingsBag.put("camera/LO", answer[6] & 0xFF);
        mSettingsBag.put("camera/blx", answer[7] & 0xFF);
        mPhotosAvailable = readUnsigned(answer, 8, 2);
        mPhotosOncard = readUnsigned(answer, 10, 2);
        mVideoAvailable = readUnsigned(answer, 12, 2);
        mVideoOncard = readUnsigned(answer, 14, 2);
        mPlaybackPos = readUnsigned(answer, 16, 4);
        if (extended) {
            mSettingsBag.put("camera/OM", answer[20] & 0xFF);
            mSettingsBag.put("camera_3D_ready", answer[21] & 0xFF);
        }
    }

    static long readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isShutterOn() {
        return mShutterOn;
    }

    public boolean isLocateOn() {
        return mLocateOn;
    }

    public boolean isProtuneDefault() {
        return mProtuneDefault;
    }

    public long getPhotosAvailable() {
        return mPhotosAvailable;
    }

    public long getPhotosOncard() {
        return mPhotosOncard;
    }

    public long getVideoAvailable() {
        return mVideoAvailable;
    }

    public long getVideoOncard() {
        return mVideoOncard;
    }

    public long getPlaybackPos() {
        return mPlaybackPos;
    }

    public Map<String, Number> getSettingsBag() {
        return mSettingsBag;
    }
}

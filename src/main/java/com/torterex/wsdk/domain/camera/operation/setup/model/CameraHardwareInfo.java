/*
 * Holds a camera's identity and network details as immutable public fields, each also exposed
 * through a getter. Values arrive either through the Builder, set field by field, or through
 * newInstance, which parses a JSON info response with Gson and feeds it into the same Builder.
 * Both paths end in the private constructor, which copies the builder's fields and fills in the
 * Wi-Fi firmware version when none was given.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.setting.parser.GsonCameraInfoResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Represents the camera information from a camera
 */
public class CameraHardwareInfo {
    public final int ModelNumber;
    public final String ModelName;
    public final String FirmwareVersion;
    public final String WifiFirmwareVersion;
    public final String SerialNumber;
    public final String BoardType;
    public final String ApMacAddress;
    public final String ApSsid;
    public final boolean IsDefaultCredentials;
    public final String BluetoothAddress;
    public final int LensCount;

    public String getModelName() {
        return ModelName;
    }

    public int getModelNumber() {
        return ModelNumber;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public String getWifiMacAddress() {
        return ApMacAddress;
    }

    public String getWifiFirmwareVersion() {
        return WifiFirmwareVersion;
    }

    public String getSsid() {
        return ApSsid;
    }

    public boolean isDefaultCredentials() {
        return IsDefaultCredentials;
    }

    public String getSerial() {
        return SerialNumber;
    }

    public String getBoardType() {
        return BoardType;
    }

    public String getBluetoothAddress() {
        return BluetoothAddress;
    }

    public int getLensCount() {
        return LensCount;
    }

    public static class Builder {
        private int mModelNumber;
        private String mModelName;
        private String mFirmwareVersion;
        private String mWifiFirmwareVersion;
        private String mSerialNumber;
        private String mBoardType;
        private String mWifiMacAddress;
        private String mSsid;
        private boolean mIsDefaultCredentials;
        private String mBluetoothAddress;
        /**
         * Defaults to one lens, and setLensCount keeps this value unless it is given a positive
         * count.
         */
        private int mLensCount = 1;

        public Builder setDefaultCredentials(boolean isDefaultCredentials) {
            mIsDefaultCredentials = isDefaultCredentials;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            mSerialNumber = serialNumber;
            return this;
        }

        public Builder setModelNumber(int modelNumber) {
            mModelNumber = modelNumber;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion) {
            mFirmwareVersion = firmwareVersion;
            return this;
        }

        public Builder setWifiFirmwareVersion(String wifiFirmwareVersion) {
            mWifiFirmwareVersion = wifiFirmwareVersion;
            return this;
        }

        public Builder setWifiMacAddress(String macAddress) {
            mWifiMacAddress = macAddress;
            return this;
        }

        public Builder setSsid(String ssid) {
            mSsid = ssid;
            return this;
        }

        public Builder setModelName(String modelName) {
            mModelName = modelName;
            return this;
        }

        public Builder setBoardType(String boardType) {
            mBoardType = boardType;
            return this;
        }

        public Builder setBluetoothAddress(String bluetoothAddress) {
            // Null or empty input is stored as an empty string, so whenever this setter was called
            // the built instance holds "" rather than null.
            if (TextUtils.isEmpty(bluetoothAddress)) {
                mBluetoothAddress = "";
            } else {
                mBluetoothAddress = bluetoothAddress;
            }
            return this;
        }

        public Builder setLensCount(int lensCount) {
            // Zero or negative counts are ignored and the previous value stays, which is 1 unless
            // it was set earlier. For example, setLensCount(0) followed by build() gives LensCount
            // 1.
            if (lensCount > 0) {
                mLensCount = lensCount;
            }
            return this;
        }

        public CameraHardwareInfo build() {
            return new CameraHardwareInfo(this);
        }
    }

    /**
     * Reads the whole JSON body through a reader on responseStream; every field used comes from
     * the response's info object.
     */
    public static CameraHardwareInfo newInstance(InputStream responseStream) {
        InputStreamReader dr = new InputStreamReader(responseStream);

        Gson gson = new Gson();
        GsonCameraInfoResponse resp;
        try {
            resp = gson.fromJson(dr, GsonCameraInfoResponse.class);
        } finally {
            // The reader is passed to closeQuietly whether parsing succeeds or throws, and a parse
            // exception still propagates to the caller.
            GPStreamUtil.closeQuietly(dr);
        }

        CameraHardwareInfo.Builder builder = new CameraHardwareInfo.Builder();
        builder.setModelNumber(resp.info.model_number);
        builder.setModelName(resp.info.model_name);
        builder.setFirmwareVersion(resp.info.firmware_version);
        builder.setSerialNumber(resp.info.serial_number);
        builder.setBoardType(resp.info.board_type);
        builder.setWifiMacAddress(resp.info.ap_mac);
        builder.setSsid(resp.info.ap_ssid);
        // The credentials flag is true only for the exact string "1"; null, "0" or any other text
        // gives false.
        builder.setDefaultCredentials("1".equals(resp.info.ap_has_default_credentials));
        // A missing or zero lens_count is ignored by setLensCount, so the result still reports one
        // lens.
        builder.setLensCount(resp.info.lens_count);

        // No Wi-Fi firmware version or Bluetooth address is set on this path. The constructor
        // therefore falls back to FirmwareVersion for the Wi-Fi firmware, and BluetoothAddress
        // stays null.
        return new CameraHardwareInfo(builder);
    }

    private CameraHardwareInfo(Builder builder) {
        ModelNumber = builder.mModelNumber;
        ModelName = builder.mModelName;
        FirmwareVersion = builder.mFirmwareVersion;
        // A null or empty Wi-Fi firmware version falls back to the main firmware version. For
        // example, with FirmwareVersion "X" and no Wi-Fi value set, both fields report "X".
        WifiFirmwareVersion = TextUtils.isEmpty(builder.mWifiFirmwareVersion) ? FirmwareVersion : builder.mWifiFirmwareVersion;
        SerialNumber = builder.mSerialNumber;
        BoardType = builder.mBoardType;
        ApMacAddress = builder.mWifiMacAddress;
        ApSsid = builder.mSsid;
        IsDefaultCredentials = builder.mIsDefaultCredentials;
        BluetoothAddress = builder.mBluetoothAddress;
        LensCount = builder.mLensCount;
    }
}

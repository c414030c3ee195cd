/*
 * Immutable value object for the fields read from a camera's BLE scan data: two version numbers,
 * state and capability flags, a model id and three string identifiers. Instances come either from
 * the package-private no-argument constructor or from Builder. The constructor gives a placeholder
 * with versions 0, model id -1, empty strings and every flag false. Builder's setters fill mutable
 * fields that build() passes by position to the private constructor. debugDump renders every field
 * as a name=value line for logging.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * All fields are public and final and are read directly; they are set once in the constructor and
 * never change afterwards.
 */
public class BleCameraScanData {
    /**
     * Stored as int, but Builder holds the version as a byte, which widens with its sign, so
     * (byte) 0x80 arrives here as -128 rather than 128.
     */
    public final int ScanDataVersion;
    public final int ScanDataMinorVersion;
    public final boolean IsHostPowerOn;
    public final boolean IsWifiOn;
    public final boolean IsPairing;
    public final boolean IsCentralRole;
    public final boolean IsWireless20Camera;
    /**
     * The no-argument constructor sets -1, while a Builder whose setter is never called yields 0.
     */
    public final int CameraModelId;
    /**
     * The no-argument constructor puts "" in each of the three strings; a Builder leaves an unset
     * string null, which debugDump prints as "null".
     */
    public final String CameraPartialWifiMacAddress;
    public final String CameraHash;
    public final String CameraPartialSerialNumber;
    public final boolean SupportsCameraControl;
    public final boolean SupportsBleSensorData;
    public final boolean SupportsWidebandAudio;
    public final boolean SupportsBleMasterAndSlave;
    public final boolean SupportsSoftTubes;
    public final boolean SoftTubesReady;
    public final boolean SoftTubesPaused;
    public final boolean NewMediaAvailable;
    public final boolean BatteryLevelOk;
    public final boolean SdCardOk;
    public final boolean CameraBusy;

    /**
     * Takes twenty-two arguments purely by position; many neighbours are booleans, so swapping two
     * compiles without error and silently moves a flag into the wrong field.
     */
    private BleCameraScanData(final int scanDataVersion, final int scanDataMinorVersion, final boolean isHostPowerOn,
                      final boolean isWifiOn, final boolean isPairing, final boolean isCentralRole,
                      final boolean isWireless20Camera, final int cameraModelId,
                      final String cameraPartialWifiMacAddress, final String cameraHash,
                      final String cameraPartialSerialNumber, final boolean supportsCameraControl,
                      final boolean supportsBleSensorData, final boolean supportsWidebandAudio,
                      final boolean supportsBleMasterAndSlave, final boolean supportsSoftTubes,
                      boolean softTubesReady, boolean softTubesPaused, boolean newMediaAvailable,
                      boolean batteryLevelOk, boolean sdCardOk, boolean cameraBusy) {
        this.ScanDataVersion = scanDataVersion;
        this.ScanDataMinorVersion = scanDataMinorVersion;
        this.IsHostPowerOn = isHostPowerOn;
        this.IsWifiOn = isWifiOn;
        this.IsPairing = isPairing;
        this.IsCentralRole = isCentralRole;
        this.IsWireless20Camera = isWireless20Camera;
        this.CameraModelId = cameraModelId;
        this.CameraPartialWifiMacAddress = cameraPartialWifiMacAddress;
        this.CameraHash = cameraHash;
        this.CameraPartialSerialNumber = cameraPartialSerialNumber;
        this.SupportsCameraControl = supportsCameraControl;
        this.SupportsBleSensorData = supportsBleSensorData;
        this.SupportsWidebandAudio = supportsWidebandAudio;
        this.SupportsBleMasterAndSlave = supportsBleMasterAndSlave;
        this.SupportsSoftTubes = supportsSoftTubes;
        this.SoftTubesReady = softTubesReady;
        this.SoftTubesPaused = softTubesPaused;
        this.NewMediaAvailable = newMediaAvailable;
        this.BatteryLevelOk = batteryLevelOk;
        this.SdCardOk = sdCardOk;
        this.CameraBusy = cameraBusy;
    }

    /**
     * Placeholder instance: versions 0, model id -1, the three strings empty and all seventeen
     * flags false.
     */
    BleCameraScanData() {
        this(0, 0, false, false, false, false, false, -1, "", "", "", false,
                false, false, false, false, false, false,
                false, false, false, false);
    }

    /**
     * Writes the fields in declaration order, one name=value pair per line; every line ends with
     * "\n", so the text ends with a newline.
     */
    String debugDump() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScanDataVersion=").append(ScanDataVersion).append("\n");
        sb.append("ScanDataMinorVersion=").append(ScanDataMinorVersion).append("\n");
        sb.append("IsHostPowerOn=").append(IsHostPowerOn).append("\n");
        sb.append("IsWifiOn=").append(IsWifiOn).append("\n");
        sb.append("IsPairing=").append(IsPairing).append("\n");
        sb.append("IsCentralRole=").append(IsCentralRole).append("\n");
        sb.append("IsWireless20Camera=").append(IsWireless20Camera).append("\n");
        sb.append("CameraModelId=").append(CameraModelId).append("\n");
        sb.append("CameraPartialWifiMacAddress=").append(CameraPartialWifiMacAddress).append("\n");
        sb.append("CameraHash=").append(CameraHash).append("\n");
        sb.append("CameraPartialSerialNumber=").append(CameraPartialSerialNumber).append("\n");
        sb.append("SupportsCameraControl=").append(SupportsCameraControl).append("\n");
        sb.append("SupportsBleSensorData=").append(SupportsBleSensorData).append("\n");
        sb.append("SupportsWidebandAudio=").append(SupportsWidebandAudio).append("\n");
        sb.append("SupportsBleMasterAndSlave=").append(SupportsBleMasterAndSlave).append("\n");
        sb.append("SupportsSoftTubes=").append(SupportsSoftTubes).append("\n");
        sb.append("SoftTubesReady=").append(SoftTubesReady).append("\n");
        sb.append("SoftTubesPaused=").append(SoftTubesPaused).append("\n");
        sb.append("NewMediaAvailable=").append(NewMediaAvailable).append("\n");
        sb.append("BatteryLevelOk=").append(BatteryLevelOk).append("\n");
        sb.append("SdCardOk=").append(SdCardOk).append("\n");
        sb.append("CameraBusy=").append(CameraBusy).append("\n");

        return sb.toString();
    }

    /**
     * Fields start at Java defaults (false, 0, null) and are not checked. build() can be called
     * repeatedly, and each call makes a new instance from the current values.
     */
    public static class Builder {

        /**
         * The setters take bytes, so a caller passing an int must cast it, and a value above 127
         * wraps to a negative number.
         */
        private byte mScanDataVersion;
        private byte mScanDataMinorVersion;
        /**
         * Declared in a different order from the constructor parameters (pairing before wifi
         * before host power); only build() keeps the positional mapping right.
         */
        private boolean mIsPairing;
        private boolean mIsWifiOn;
        private boolean mIsHostPowerOn;
        private boolean mIsCentralRole;
        private boolean mIsWireless20Camera;
        private int mCameraModelId;
        private String mCameraPartialWifiMacAddress;
        private String mCameraHash;
        private String mCameraPartialSerialNumber;
        private boolean mSupportsCameraControl;
        private boolean mSupportsBleSensorData;
        private boolean mSupportsWidebandAudio;
        private boolean mSupportsBleMasterAndSlave;
        private boolean mSupportsSoftTubes;
        private boolean mSoftTubesReady;
        private boolean mSoftTubesPaused;
        private boolean mNewMediaAvailable;
        private boolean mBatteryLevelOk;
        private boolean mSdCardOk;
        private boolean mCameraBusy;

        /**
         * Package-private, so only code in this package can create a Builder, even though its
         * setters and build() are public.
         */
        Builder() {
        }

        public Builder setScanDataVersion(byte scanDataVersion) {
            mScanDataVersion = scanDataVersion;
            return this;
        }

        public Builder setScanDataMinorVersion(byte scanDataMinorVersion) {
            mScanDataMinorVersion = scanDataMinorVersion;
            return this;
        }

        public Builder setPairing(boolean val) {
            mIsPairing = val;
            return this;
        }

        public Builder setWifiOn(boolean val) {
            mIsWifiOn = val;
            return this;
        }

        public Builder setHostPowerOn(boolean hostPowerOn) {
            mIsHostPowerOn = hostPowerOn;
            return this;
        }

        public Builder setCentralRole(boolean val) {
            mIsCentralRole = val;
            return this;
        }

        public Builder setWireless20Camera(boolean wireless20Camera) {
            mIsWireless20Camera = wireless20Camera;
            return this;
        }

        public Builder setCameraModelId(int cameraModelId) {
            mCameraModelId = cameraModelId;
            return this;
        }

        public Builder setCameraPartialWifiMacAddress(String cameraPartialWifiMacAddress) {
            mCameraPartialWifiMacAddress = cameraPartialWifiMacAddress;
            return this;
        }

        public Builder setCameraHash(String cameraHash) {
            mCameraHash = cameraHash;
            return this;
        }

        public Builder setCameraPartialSerialNumber(String cameraPartialSerialNumber) {
            mCameraPartialSerialNumber = cameraPartialSerialNumber;
            return this;
        }

        public Builder setSupportsCameraControl(boolean supportsCameraControl) {
            mSupportsCameraControl = supportsCameraControl;
            return this;
        }

        public Builder setSupportsBleSensorData(boolean supportsBleSensorData) {
            mSupportsBleSensorData = supportsBleSensorData;
            return this;
        }

        public Builder setSupportsWidebandAudio(boolean supportsWidebandAudio) {
            mSupportsWidebandAudio = supportsWidebandAudio;
            return this;
        }

        public Builder setSupportsBleMasterAndSlave(boolean supportsBleMasterAndSlave) {
            mSupportsBleMasterAndSlave = supportsBleMasterAndSlave;
            return this;
        }

        public Builder setSupportsSoftTubes(boolean supportsSoftTubes) {
            mSupportsSoftTubes = supportsSoftTubes;
            return this;
        }

        public Builder setSoftTubesReady(boolean softTubesReady) {
            mSoftTubesReady = softTubesReady;
            return this;
        }

        public Builder setSoftTubesPaused(boolean softTubesPaused) {
            mSoftTubesPaused = softTubesPaused;
            return this;
        }

        public Builder setNewMediaAvailable(boolean newMediaAvailable) {
            mNewMediaAvailable = newMediaAvailable;
            return this;
        }

        public Builder setBatteryLevelOk(boolean batteryLevelOk) {
            mBatteryLevelOk = batteryLevelOk;
            return this;
        }

        public Builder setSdCardOk(boolean sdCardOk) {
            mSdCardOk = sdCardOk;
            return this;
        }

        public Builder setCameraBusy(boolean cameraBusy) {
            mCameraBusy = cameraBusy;
            return this;
        }

        /**
         * Passes host power, wifi and pairing in the constructor's order, not the field order
         * above; any field never set goes through as its default.
         */
        public BleCameraScanData build() {
            return new BleCameraScanData(mScanDataVersion, mScanDataMinorVersion, mIsHostPowerOn,
                    mIsWifiOn, mIsPairing, mIsCentralRole, mIsWireless20Camera,
                    mCameraModelId, mCameraPartialWifiMacAddress, mCameraHash,
                    mCameraPartialSerialNumber, mSupportsCameraControl, mSupportsBleSensorData,
                    mSupportsWidebandAudio, mSupportsBleMasterAndSlave, mSupportsSoftTubes,
                    mSoftTubesReady, mSoftTubesPaused, mNewMediaAvailable, mBatteryLevelOk, mSdCardOk, mCameraBusy);
        }
    }
}

package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

/**
 * Builds BleCameraScanData from a BLE advertisement. It never returns null: missing or too-short
 * manufacturer data yields the shared empty instance.
 */
public class BleCameraScanDataParser {

    private static final String TAG = BleCameraScanDataParser.class.getSimpleName();
    /**
     * The one instance returned for every rejected input, in place of null.
     */
    private static final BleCameraScanData EMPTY_SCAN_DATA = new BleCameraScanData();

    /**
     * @param manufacturerData [in] issued to get pairing state, etc
     * @param scanResponseData [in] issued to get partial wifi mac address and serial number
     * @return all available info from the scan data
     */
    public static BleCameraScanData parse(byte[] manufacturerData, byte[] scanResponseData) {
        // Only manufacturer data is checked here. Null or short scan response data is handled
        // later by toByteString, which returns "".
        if ((manufacturerData == null) || (manufacturerData.length == 0)){
            return BleCameraScanDataParser.EMPTY_SCAN_DATA;
        }

        final byte scanDataVerMajor  = manufacturerData[0];
        final int  scanDataLength    = manufacturerData.length;

        // parse Manufacturer data fields depending on scan data schema version
        if ((scanDataVerMajor == 1) && (scanDataLength == 11)) { // 1_11
            // Only major version 1 with exactly 11 bytes uses the 1_11 layout. Any other version
            // or length goes to the 1_12 parser, which rejects fewer than 12 bytes. So a 1..10
            // byte payload yields empty data, and a 12-byte payload of any version is read as
            // 1_12.
            return parseScanDataSchemaVersion1_11(manufacturerData, scanResponseData);
        } else { // default schema
            return parseScanDataSchemaVersion1_12(manufacturerData, scanResponseData);
        }
    }

    /**
     * parse camera scan data from passed in fields. schema version_11
     */
    private static BleCameraScanData parseScanDataSchemaVersion1_11(byte[] manufacturerData, byte[] scanResponseData) {
        // Repeats the length rule from parse so that this method stays correct if it is called
        // directly.
        if (manufacturerData.length != 11) {
            return EMPTY_SCAN_DATA;
        }

        // Manufacturer Data: 11
        // Byte 0: Version -- 0x01
        // Byte 1: System Status Flags#1
        // The currently defined bit definitions are as follows (from the perspective of the Camera)
        // Bit 0: Main Power On
        // Bit 1: WiFi Enabled
        // Bit 2: In Pairing Mode
        // Bit 3: BLE Central Connected
        // Bit 4: Soft Tubes cable ready
        // Byte 2: Model Number -- see camera's model number
        // Byte 3: System Capabilities #1
        // The currently defined bit definitions for this field are as follows (from the perspective of the Camera):
        // Bit 0:  1 - Supports Remote Control Commands
        // Bit 1:  1 - Supports vari-speed BLE Sensor Streams
        // Bit 2:  1 - Supports Wideband Audio Level Streams
        // Bit 3: 1 - Supports both BLE Central mode and Peripheral Mode (Simultaneous cap)
        // Bit 4: 1 - Camera is 2.0 device.
        // Bytes 5-10: camera hash

        BleCameraScanData.Builder builder = new BleCameraScanData.Builder();
        builder.setScanDataVersion((byte) 1);
        // The minor version recorded is the payload length (11 here), not a byte read from the
        // payload.
        builder.setScanDataMinorVersion((byte) manufacturerData.length);

        // The byte is sign-extended into an int, so 0x8F becomes -113. The masks test only low
        // bits, so (status & 0x08) is still 8.
        int cameraStatus = parseCameraStatus(manufacturerData);
        int cameraCapabilities = parseCameraCapabilities(manufacturerData);
        Log.v(TAG, "parseScanDataSchemaVersion1: camera status = " + cameraStatus + "/ cameraCapabilities = "
                + cameraCapabilities);

        // build version 1_11 data fields
        parseCommonManufacturerDataFields(builder, manufacturerData);
        parseCommonCameraStatusFields(builder, cameraStatus);
        // In 1_11, soft-tubes-ready comes from bit 4 of status flags #1. In 1_12 it comes from bit
        // 0 of the extended status byte instead.
        builder.setSoftTubesReady((cameraStatus & 0x10) > 0); // bit 4
        parseCommonCameraCapabilityFields(builder, cameraCapabilities);

        // set scan response data
        parseCommonScanResponseServiceData(builder, scanResponseData);

        return builder.build();
    }

    /**
     * parse camera scan data from passed in fields. schema version_12 and later
     */
    private static BleCameraScanData parseScanDataSchemaVersion1_12(byte[] manufacturerData, byte[] scanResponseData) {

        // Manufacturer Data: 12
        // Byte 0: Version -- 0x01
        // Byte 1: System Status Flags#1
        // The currently defined bit definitions are as follows (from the perspective of the Camera)
        // Bit 0: Main Power On
        // Bit 1: WiFi Enabled
        // Bit 2: In Pairing Mode
        // Bit 3: BLE Central Connected
        // Byte 2: Model Number -- see camera's model number
        // Byte 3: System Capabilities #1
        // The currently defined bit definitions for this field are as follows (from the perspective of the Camera):
        // Bit 0:  1 - Supports Remote Control Commands
        // Bit 1:  1 - Supports vari-speed BLE Sensor Streams
        // Bit 2:  1 - Supports Wideband Audio Level Streams
        // Bit 3: 1 - Supports both BLE Central mode and Peripheral Mode (Simultaneous cap)
        // Bit 4: 1 - Camera is 2.0 device.
        // Bit 5: 1 - Supports Soft Tubes
        // Bytes 5-10: camera hash
        // Byte 11: System Status Flags#2
        // - Bit 0: Soft Tubes Cable Ready
        // - Bit 1: New Media Available
        // - Bit 2: Battery Level OK
        // - Bit 3: SD Card OK
        // - Bit 4: Camera Busy
        // - Bit 5: Soft Tubes Paused

         if (manufacturerData.length < 12) {
             // Longer payloads are accepted. Bytes after index 11 are ignored.
             return EMPTY_SCAN_DATA;
        }

        BleCameraScanData.Builder builder = new BleCameraScanData.Builder();
        // Version is recorded as 1 whatever byte 0 holds, because the default path also takes
        // other major versions.
        builder.setScanDataVersion((byte) 1);
        builder.setScanDataMinorVersion((byte) manufacturerData.length);

        int cameraStatus = parseCameraStatus(manufacturerData);
        int cameraCapabilities = parseCameraCapabilities(manufacturerData);
        int cameraStatusExtended1 = parseCameraStatusExtended1(manufacturerData);
        Log.v(TAG, "parseScanDataSchemaVersion2: camera status = " + cameraStatus + "/ cameraStatusExtended1 = "
                + cameraStatusExtended1 + "/ cameraCapabilities = " + cameraCapabilities);

        // build version 1_12 data fields
        parseCommonManufacturerDataFields(builder, manufacturerData);
        parseCommonCameraStatusFields(builder, cameraStatus);

        parseCommonCameraCapabilityFields(builder, cameraCapabilities);

        parseCommonScanResponseServiceData(builder, scanResponseData);

        // set scan data fields dependent on schema version >= 1_12
        parseCameraStatusExtended1Fields(builder, cameraStatusExtended1);

        return builder.build();
    }

    /**
     * @param manufacturerData [in] camera-reported data, possibly truncated
     * @return camera status, or 0 if the data is too short to contain it
     */
    private static byte parseCameraStatus(byte[] manufacturerData) {
        // fieldLength is index + 1: status sits at index 1, so at least 2 bytes are needed. A
        // shorter array gives 0, and 0 reads as every flag false.
        final int fieldLength = 2;
        return (manufacturerData.length < fieldLength)
                ? 0
                : manufacturerData[fieldLength - 1];
    }

    /**
     * @param manufacturerData [in] camera-reported data, possibly truncated
     * @return camera capabilities, or 0 if the data is too short to contain them
     */
    private static byte parseCameraCapabilities(byte[] manufacturerData) {
        // Capabilities sit at index 3, so 4 bytes are needed. Byte 4 is never read.
        final int fieldLength = 4;
        return (manufacturerData.length < fieldLength)
                ? 0
                : manufacturerData[fieldLength - 1];
    }

    /**
     * @param manufacturerData [in] camera-reported data, possibly truncated
     * @return camera extended status if provided by a 1_12 or later scan data schema
     */
    private static byte parseCameraStatusExtended1(byte[] manufacturerData) {
        // The extended status is byte 11, so it is present only in payloads of 12 bytes or more.
        final int fieldLength = 12;
        return (manufacturerData.length < fieldLength)
                ? 0
                : manufacturerData[fieldLength - 1];
    }

    /**
     * set flags of the {@link BleCameraScanData Manufacturer Data Extended1} status field
     * @param builder           [in/out] {@link BleCameraScanData.Builder}
     * @param cameraStatusExtended1 [in] BLE {@link BleCameraScanData Manufacturer Data Extended1} status value
     */
    private static void parseCameraStatusExtended1Fields(BleCameraScanData.Builder builder, int cameraStatusExtended1) {
        Log.v(TAG, "cameraStatusExtended1=" + cameraStatusExtended1);

        builder.setSoftTubesReady((cameraStatusExtended1 & 0x01) > 0); // bit 0
        builder.setNewMediaAvailable((cameraStatusExtended1 & 0x02) > 0); // bit 1
        builder.setBatteryLevelOk((cameraStatusExtended1 & 0x04) > 0); // bit 2
        builder.setSdCardOk((cameraStatusExtended1 & 0x08) > 0); // bit 3
        builder.setCameraBusy((cameraStatusExtended1 & 0x10) > 0); // bit 4
        builder.setSoftTubesPaused((cameraStatusExtended1 & 0x20) > 0); // bit 5
    }

    /** set common Manufacturer Data fields in the passed-in BleCameraScanData builder */
    private static void parseCommonManufacturerDataFields(BleCameraScanData.Builder builder, byte[] manufacturerData) {
        builder.setCameraModelId((manufacturerData.length < 3) ? 0 : manufacturerData[2]);
        // The hash is bytes 5..10, rendered as 12 hex characters. It needs at least 11 bytes,
        // which both schema paths guarantee.
        builder.setCameraHash(toByteString(manufacturerData, 5, 6));
    }

    /** set common Camera Status fields in the passed-in BleCameraScanData builder */
    private static void parseCommonCameraStatusFields(BleCameraScanData.Builder builder, int cameraStatus) {
        // "> 0" is sound even for sign-extended negative status values, because each masked result
        // is 0 or the positive mask.
        builder.setHostPowerOn((cameraStatus & 0x01) > 0);                  // bit 0
        builder.setWifiOn((cameraStatus & 0x02) > 0);                       // bit 1
        builder.setPairing((cameraStatus & 0x04) > 0);                      // bit 2
        builder.setCentralRole((cameraStatus & 0x08) > 0);                  // bit 3
    }

    /** set common Camera Capability fields in the passed-in BleCameraScanData builder */
    private static void parseCommonCameraCapabilityFields(BleCameraScanData.Builder builder, int cameraCapabilities) {
        builder.setSupportsCameraControl((cameraCapabilities & 0x01) > 0);   // bit 0
        builder.setSupportsBleSensorData((cameraCapabilities & 0x02) > 0);   // bit 1
        builder.setSupportsWidebandAudio((cameraCapabilities & 0x04) > 0);   // bit 2
        builder.setSupportsBleMasterAndSlave((cameraCapabilities & 0x08) > 0); // bit 3
        builder.setWireless20Camera((cameraCapabilities & 0x10) > 0);       // bit 4
        builder.setSupportsSoftTubes((cameraCapabilities & 0x20) > 0);      // bit 5
    }

    /** set common Scan Response fields in the passed-in BleCameraScanData builder */
    private static void parseCommonScanResponseServiceData(BleCameraScanData.Builder builder, byte[] scanResponseData) {
        // The partial Wi-Fi MAC is scan response bytes 2..5 (8 hex chars) and needs 6 bytes. The
        // partial serial is bytes 6..7 (4 hex chars) and needs 8 bytes. Shorter or null data
        // leaves each as "".
        builder.setCameraPartialWifiMacAddress(toByteString(scanResponseData, 2, 4));
        builder.setCameraPartialSerialNumber(toByteString(scanResponseData, 6, 2));
    }

    /**
     * @param bytes     [in]  possibly null byte array to search
     * @param start     [in]  start point of the host byte array to search
     * @param byteCount [in]  how many bytes to convert
     * @return the bytes from start to start+byteCount as a hex string, or "" if out of range
     */
    private static String toByteString(byte[] bytes, int start, int byteCount) {
        // Null or out-of-range input yields "" rather than an exception.
        if ((bytes == null) || (start + byteCount) > bytes.length) {
            return "";
        }

        // The capacity is only an initial hint; the output grows to 2 * byteCount characters.
        StringBuilder sbAddress = new StringBuilder(byteCount);
        for (int i = 0; i < byteCount; i++) {
            // Formatter renders a negative byte as its unsigned value, so (byte)0xAB gives "AB",
            // not "FFFFFFAB".
            sbAddress.append(String.format("%02X", bytes[i + start]));
        }
        return sbAddress.toString();
    }

}

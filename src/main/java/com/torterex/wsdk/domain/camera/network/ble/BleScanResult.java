/*
 * Wraps an Android BLE ScanResult as an IBleScanResult, exposing the device, signal strength and
 * raw record, and parses camera-specific advertisement data once at construction. The static
 * helpers pull manufacturer data and the first service-data structure out of raw advertisement
 * bytes. getConnectable turns the parsed pairing and power flags into a connectable device
 * factory.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;

import java.util.Arrays;

class BleScanResult implements IBleScanResult {
    private static final String TAG = BleScanResult.class.getSimpleName();

    private final Context mContext;
    private final BluetoothDevice mDevice;

    private final ScanResult mScanResult;

    private final BleCameraScanData mBleGpScanData;

    /**
     * The scan data is parsed last, after mScanResult is assigned, because initGpScanData reads
     * it.
     */
    BleScanResult(Context context, ScanResult scanResult) {
        mContext = context;
        mDevice = scanResult.getDevice();
        mScanResult = scanResult;
        mBleGpScanData = initGpScanData();
    }

    @Override
    public String getName() {
        return (mDevice == null) ? "" : mDevice.getName();
    }

    @Override
    public String getAddress() {
        return (mDevice == null) ? "" : mDevice.getAddress(); // internal bluetooth mac address
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    @Override
    public int getSignalStrength() {
        // -9999 is returned when there is no scan result to read an RSSI from.
        return (mScanResult == null) ? -9999 : mScanResult.getRssi();
    }

    @Override
    public byte[] getScanRecordBytes() {
        return (mScanResult == null || mScanResult.getScanRecord() == null) ? BleConstants.EMPTY_BYTES : mScanResult.getScanRecord().getBytes();
    }

    @Override
    public BleCameraScanData getGpScanData() {
        return mBleGpScanData;
    }

    @Override
    public IConnectable getConnectable() {
        // Both flags default to false when no scan data was parsed, and a new factory is built on
        // each call.
        boolean isCameraInPairingMode = mBleGpScanData != null && mBleGpScanData.IsPairing;
        boolean isCameraPowered = mBleGpScanData != null && mBleGpScanData.IsHostPowerOn;

        return new Wireless20DeviceFactory(mContext)
                .setDevice(mDevice)
                .setCameraIsPoweredOn(isCameraPowered)
                .setCameraIsInPairingMode(isCameraInPairingMode)
                .setSetupWifiConfig(true);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BleScanResult that = (BleScanResult) o;

        // Two results are equal only when both wrap the same BluetoothDevice or both have none;
        // the scan record and RSSI are ignored, which matches hashCode.
        return !(mDevice != null ? !mDevice.equals(that.mDevice) : that.mDevice != null);

    }

    @Override
    public int hashCode() {
        return mDevice != null ? mDevice.hashCode() : 0;
    }


    private BleCameraScanData initGpScanData() {
        byte[] manufacturerData = null;
        byte[] serviceData = null;
        if (mScanResult != null && mScanResult.getScanRecord() != null) {
            // Without a scan record both inputs stay null, and the parser receives nulls.
            manufacturerData = mScanResult.getScanRecord().getManufacturerSpecificData(754);
            serviceData = getScanResponseServiceData(mScanResult.getScanRecord().getBytes());
        }
        BleCameraScanData data = BleCameraScanDataParser.parse(manufacturerData, serviceData);
        return data;
    }


    static byte[] getManufacturerData(byte [] advertDataCopy) {
        byte [] manufacturerData = new byte[0];
        // Arrays shorter than 22 bytes, or whose bytes at index 9 and 10 are not 0xf2 and 2, yield
        // an empty array.
        if (advertDataCopy != null && advertDataCopy.length >= 22) {
            final int gpManufacturerId = GPByteUtils.unsignedByteToInt(advertDataCopy[9]);
            if (gpManufacturerId == 0xf2) {
                final int version = GPByteUtils.unsignedByteToInt(advertDataCopy[10]);
                if (version == 2) {
                    // Copy the data following the 11 byte header, minus 3 bytes of the length at index 7
                    final int length = GPByteUtils.unsignedByteToInt(advertDataCopy[7]) - 3;
                    // Example: a byte 8 at index 7 gives length 5, so indices 11 through 15 are
                    // copied.
                    final int startIdx = 11;
                    final int endIdx = startIdx + length;
                    // A length byte below 3 leaves the empty array in place.
                    if (length >= 0) {
                        manufacturerData = Arrays.copyOfRange(advertDataCopy, startIdx, endIdx);
                    }
                }
            }
        }
        return manufacturerData;
    }


    static byte[] getScanResponseServiceData(byte[] advertDataCopy) {
        int dataType = 0x00;
        int dataLen = 0x00;
        int idx = 0x00;
        if (advertDataCopy == null) {
            return new byte[0];
        }
        // Walks the AD structures, where each length byte covers the type byte and the payload. It
        // steps length plus one to reach the next structure, stopping when a 0x16 type is found or
        // fewer than two bytes remain.
        while (dataType != 0x16) {
            // Service Data is 0x16
            if (idx + 1 >= advertDataCopy.length) {
                break;
            }
            dataLen = GPByteUtils.unsignedByteToInt(advertDataCopy[idx]);
            dataType = GPByteUtils.unsignedByteToInt(advertDataCopy[idx + 1]);
            if (dataType != 0x16) {
                idx += (dataLen + 1);
            }
        }

        // Example: {2, 1, 6, 3, 0x16, 0xAA, 0xBB} skips the first structure to index 3, finds
        // length 3 and type 0x16, passes because 3 + 3 < 7, and returns {0xAA, 0xBB}.
        if ((dataType != 0x16) || (dataLen < 1) || (idx + dataLen >= advertDataCopy.length)) {
            return new byte[0];
        }

        // The payload leaves out the type byte, so it is one byte shorter than the length and
        // starts two bytes past the length byte.
        final byte[] serviceScanResponse = new byte[dataLen - 1];
        System.arraycopy(advertDataCopy, idx + 2, serviceScanResponse, 0, serviceScanResponse.length);
        return serviceScanResponse;
    }
}

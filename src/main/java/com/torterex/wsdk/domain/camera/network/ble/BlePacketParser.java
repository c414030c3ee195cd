/*
 * Reads a BLE packet whose first byte is a packet type and whose second byte is a status. The
 * bytes after that are read as length-prefixed fields, each optionally preceded by a one-byte id.
 * Each call to parse advances one field, and the getters then describe that field.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import com.torterex.common.GPByteUtils;

public class BlePacketParser {
    public static final int PACKET_TYPE_INDEX = 0;
    public static final int STATUS_INDEX = 1;
    public static final int DATA_START_INDEX = 2;

    public static int getPacketType(byte[] data) {
        return (data == null || data.length < 1) ? -1 : GPByteUtils.getIntFromUnsignedBytes(data, PACKET_TYPE_INDEX, 1, -1, true);
    }

    public static int getPacketStatus(byte[] data) {
        // Needs more than two bytes, so a header with no payload yields -1.
        return (data == null || data.length <= DATA_START_INDEX) ? -1 : GPByteUtils.getIntFromUnsignedBytes(data, STATUS_INDEX, 1, -1, true);
    }

    public final byte[] mData;
    private int mNextFieldIndex;
    private boolean mDataFieldIdIncluded;

    private String fieldId;
    private int valueOffset;
    private int valueLength;

    public BlePacketParser(byte[] data, int dataOffset, boolean fieldIdIncluded) {
        mData = data;
        if (mData != null && mData.length != 0) {
            // Null or empty data leaves the index at 0, so parse returns false at once.
            mNextFieldIndex = dataOffset + DATA_START_INDEX;
            mDataFieldIdIncluded = fieldIdIncluded;
        }
    }

    public byte[] getData() {
        return mData;
    }

    public String getFieldId() {
        return fieldId;
    }

    public int getValueLength() {
        return valueLength;
    }

    public int getValueOffset() {
        return valueOffset;
    }

    /**
     * Example with fieldIdIncluded true, offset 0 and data {t, s, 5, 2, a, b}: the id is 5 and the
     * length is 2, so the value sits at offset 4 with length 2, and the next call returns false. A
     * length byte at the last index fails even when the length is zero.
     */
    public boolean parse() {
        if (mData == null || mNextFieldIndex >= mData.length) return false;
        byte fieldId = 0;
        if (mDataFieldIdIncluded) {
            fieldId = mData[mNextFieldIndex++];
            if (mNextFieldIndex >= mData.length) return false;
        }
        int dataLength = GPByteUtils.unsignedByteToInt(mData[mNextFieldIndex++]);
        if (mNextFieldIndex >= mData.length) return false;
        if (mNextFieldIndex + dataLength > mData.length) return false;
        mNextFieldIndex += dataLength;
        // String.valueOf on a signed byte gives "-128" for 0x80, and gives "0" when ids are not
        // included.
        this.fieldId = String.valueOf(fieldId);
        this.valueOffset = mNextFieldIndex - dataLength;
        this.valueLength = dataLength;
        return true;
    }
}

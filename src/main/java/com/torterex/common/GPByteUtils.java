package com.torterex.common;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers for the camera's BLE packets and TLV fields.
 */
public final class GPByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private GPByteUtils() {
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    public static boolean canFitInOneUnsignedByte(int value) {
        return value >= 0 && value <= 0xFF;
    }

    /**
     * The value's four bytes in the given order; a null order means big-endian (network order).
     */
    public static byte[] intToBytes(int value, ByteOrder order) {
        byte[] bytes = {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
        if (order == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < 2; i++) {
                byte t = bytes[i];
                bytes[i] = bytes[3 - i];
                bytes[3 - i] = t;
            }
        }
        return bytes;
    }

    /**
     * Reads length (1 to 4) unsigned bytes at offset as one number, or gives defaultValue when
     * they are not all there.
     */
    public static int getIntFromUnsignedBytes(byte[] data, int offset, int length, int defaultValue, boolean bigEndian) {
        if (length < 1 || length > 4) {
            return defaultValue;
        }
        return (int) getLongFromUnsignedBytes(data, offset, length, defaultValue, bigEndian);
    }

    /**
     * Reads length (1 to 8) unsigned bytes at offset as one number, or gives defaultValue when
     * they are not all there.
     */
    public static long getLongFromUnsignedBytes(byte[] data, int offset, int length, long defaultValue, boolean bigEndian) {
        if (data == null || offset < 0 || length < 1 || length > 8 || offset + length > data.length) {
            return defaultValue;
        }
        long value = 0;
        for (int i = 0; i < length; i++) {
            int index = bigEndian ? offset + i : offset + length - 1 - i;
            value = (value << 8) | unsignedByteToInt(data[index]);
        }
        return value;
    }

    public static String getStringFromBytes(byte[] data, int offset, int length, String defaultValue) {
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            return defaultValue;
        }
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /**
     * Hex dump for logs, e.g. "[01 a0 ff]".
     */
    public static String dumpBytes(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", data[i]));
        }
        return sb.append(']').toString();
    }
}

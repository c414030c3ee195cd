/*
 * Converts in both directions between raw bytes and 16-bit PCM samples stored in little-endian
 * order.
 */
package com.telteren.myk.audio.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class PcmConverter {

    public static short[] toShortArray(byte[] byteArray) {
        ByteBuffer byteBuf  = ByteBuffer.wrap(byteArray);
        // In little-endian order the bytes {0x34, 0x12} become the sample 0x1234; a trailing odd
        // byte is dropped because the short view holds only length / 2 values.
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = byteBuf.asShortBuffer();
        short[] shortArray = new short[shortBuffer.limit()];
        shortBuffer.get(shortArray);
        return shortArray;
    }

    public static byte[] toByteArray(short[] shortArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(shortArray.length * 2);  // 16 bit PCM
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.asShortBuffer().put(shortArray);
        return byteBuffer.array();
    }
}

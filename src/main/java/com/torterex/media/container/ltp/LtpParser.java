package com.torterex.media.container.ltp;

import java.nio.ByteBuffer;

/**
 * Parser for LTP header. Supports versions 1 and 2.
 */
@Deprecated
public class LtpParser
{
    @SuppressWarnings("unused")
    private static final String TAG = LtpParser.class.getSimpleName();

    public static final int BYTEMASK = 0xFF;

    private static int VERSION_MASK = 0x3;
    
    private static int PAYLOAD_TYPE_MASK = 0xF;

    public static class Header
    {
        public int version;

        public int payloadType;

        public boolean endOfFrame;

        public boolean endOfGop;
  
        public int segmentNumber;
        
        public long segmentSize;

        public int datagramNumber;

        public int payloadSize;
    }

    /**
     * Parse LTP header from provided buffer into header param. Effects: The
     * position of the Buffer headerBuffer will be advanced past the LTP header.
     * 
     * @param headerBuffer buffer containing LTP header
     * @param header object to fill with parsed LTP header fields
     * @throws BufferUnderflowException if the Buffer does not contain enough
     *         data for a fully-formed LTP header
     */
    public static void parseHeader(ByteBuffer headerBuffer, Header header)
    {
        clear(header);

        // First byte layout: bits 7-6 version, 5-2 payload type, bit 1 end of frame, bit 0 end of
        // GOP. Version 0 leaves payloadType at -1 and both flags false.
        final int vals1 = getUint8(headerBuffer);
        header.version = ((vals1 >> 6) & VERSION_MASK);
        header.payloadType = -1;
        if (header.version > 0)
        {
            header.payloadType = ((vals1 >> 2) & PAYLOAD_TYPE_MASK);
        }

        if (header.version > 0)
        {
            header.endOfFrame = ((vals1 >> 1) & 0x1) > 0;
            header.endOfGop = (vals1 & 0x1) > 0;
        }

        // Two bytes are read and discarded; the header totals 1+1+1+1+4+2+2 = 12 bytes, matching
        // LTP_HEADER_SIZE.
        headerBuffer.get();

        headerBuffer.get();
        header.segmentNumber = getUint8(headerBuffer);

        //segment size
        header.segmentSize = getUint32(headerBuffer);

        header.datagramNumber = getUint16(headerBuffer);
        header.payloadSize = getUint16(headerBuffer);
    }

    /**
     * Resets every field so a reused Header never keeps values from the previous datagram.
     */
    private static void clear(Header header)
    {
        header.version = 0;
        header.payloadType = 0;
        header.endOfFrame = false;
        header.endOfGop = false;
        header.segmentNumber = 0;
        header.segmentSize = 0;
        header.datagramNumber = 0;
        header.payloadSize = 0;
    }

    static int getUint8(ByteBuffer buffer)
    {
        return buffer.get() & BYTEMASK;
    }

    /**
     * Big-endian: bytes 0x01 0x02 give 258. The mask keeps each signed byte in 0-255 before
     * shifting.
     */
    static int getUint16(ByteBuffer buffer)
    {
        int val0 = buffer.get() & BYTEMASK;
        val0 = val0 << 8;
        val0 |= buffer.get() & BYTEMASK;
        return val0;
    }

    static long getUint32(ByteBuffer buffer)
    {
        long val0 = buffer.get() & BYTEMASK;
        val0 = val0 << 24;
        val0 |= (buffer.get() & BYTEMASK) << 16;
        val0 |= (buffer.get() & BYTEMASK) << 8;
        val0 |= (buffer.get() & BYTEMASK);
        return val0;
    }
}

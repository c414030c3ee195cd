/*
 * Decodes the 12-byte LTP header at the buffer's position into a reusable Header and advances the
 * buffer past it. The first two bytes form one big-endian word whose top two bits give the
 * version, and the version selects which flag fields are filled. The other ten bytes are a skipped
 * byte, the segment number, a 32-bit segment size, the datagram number and the payload size, all
 * big-endian unsigned.
 */
package com.torterex.media.container.ltp;

import java.nio.ByteBuffer;

public class LtpV3Parser
{
    private static final int BYTEMASK = 0xFF;

    private static final int VERSION_MASK = 0x3;

    private static final int PAYLOAD_TYPE_MASK = 0xF;
    
    private static final int PROGRAM_NUMBER_MASK = 0xF;
    
    public static class Header
    {
        public int version;

        public int programNumber;
        
        public int payloadType;  

        public boolean endOfFrame;

        public boolean endOfGop;
        
        public int segmentNumber;

        public long segmentSize;

        public int datagramNumber;

        public int payloadSize;
    }

    /**
     * Parse LTP header
     * Effects: The position of the Buffer headerBuffer will be advanced past the LTP header.
     * 
     * @param headerBuffer Buffer containing LTP header
     * @param header  Object to fill with LTP header values
     * @throws BufferUnderflowException if the Buffer does not contain enough data for a fully-formed LTP header
     */
    public static void parseHeader(ByteBuffer headerBuffer, Header header)
    {
        // Resets every field so values from a previous datagram never leak into one whose version
        // skips them.
        clear(header);
        final int vals = getUint16(headerBuffer);
        header.version = ((vals >> 14) & VERSION_MASK);
        // Stays -1 only for version value 3, which the switch leaves unparsed.
        header.payloadType = -1;
        switch (header.version)
        {
        // Example: word 0x8B50 gives version 2, payload type 2, end of frame and end of GOP both
        // set, and program number 5.
        case 2:
            header.programNumber = ((vals >> 4) & PROGRAM_NUMBER_MASK);
            header.endOfFrame = ((vals >> 9) & 0x1) > 0;
            header.endOfGop = ((vals >> 8) & 0x1) > 0;
            header.payloadType = ((vals >> 10) & PAYLOAD_TYPE_MASK);
            break;
        case 1:            
            header.endOfFrame = ((vals >> 9) & 0x1) > 0;
            header.endOfGop = ((vals >> 8) & 0x1) > 0;
            header.payloadType = ((vals >> 10) & PAYLOAD_TYPE_MASK);
            break;
        case 0:
            header.payloadType = ((vals >> 10) & PAYLOAD_TYPE_MASK);
            break;
        default:
            break;
        }
        getUint8(headerBuffer);
        header.segmentNumber = getUint8(headerBuffer); 
        header.segmentSize = getUint32(headerBuffer); 
        header.datagramNumber = getUint16(headerBuffer); 
        header.payloadSize = getUint16(headerBuffer); 
    }

    private static void clear(Header header)
    {
        header.version = 0;
        header.payloadType = 0;
        header.endOfFrame = false;
        header.endOfGop = false;
        header.programNumber = 0;
        header.segmentNumber = 0;
        header.segmentSize = 0;
        header.datagramNumber = 0;
        header.payloadSize = 0;
    }

    private static int getUint8(ByteBuffer buffer)
    {
        return buffer.get() & BYTEMASK;
    }

    private static int getUint16(ByteBuffer buffer)
    {
        int val0 = buffer.get() & BYTEMASK;
        val0 = val0 << 8;
        val0 |= buffer.get() & BYTEMASK;
        return val0;
    }

    /**
     * The bytes are assembled in an int, which goes negative when the top byte is 0x80 or more.
     * Masking with 0xFFFFFFFFL restores the unsigned value, e.g. bytes FF 00 00 01 give
     * 4278190081.
     */
    private static long getUint32(ByteBuffer buffer)
    {
        int val0 = buffer.get() & BYTEMASK;
        val0 = val0 << 24;
        val0 |=  ((buffer.get() & BYTEMASK) << 16);
        val0 |=  ((buffer.get() & BYTEMASK) << 8);
        val0 |=  (buffer.get() & BYTEMASK);
        return val0 & 0xFFFFFFFFL;
    }
}

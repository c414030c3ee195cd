package com.torterex.media.container.ts;

import java.nio.ByteBuffer;

/**
 * Reads MPEG-TS packet headers (ISO/IEC 13818-1 2.4.3.2): 188-byte packets that start with the sync
 * byte 0x47, a 13-bit PID, the payload_unit_start_indicator and an optional adaptation field.
 */
public class TsParser {

    private static final int SYNC_BYTE = 0x47;

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Returns the PID of the packet at the buffer's position; the position is not moved.
     */
    public static int parsePid(ByteBuffer buffer) throws ParseException {
        final int start = buffer.position();
        if (buffer.remaining() < 3) {
            throw new ParseException("short packet," + buffer.remaining());
        }
        checkSync(buffer.get(start) & 0xFF, start);
        return ((buffer.get(start + 1) & 0x1F) << 8) | (buffer.get(start + 2) & 0xFF);
    }

    /**
     * Reads the header of the packet at the buffer's position, up to the buffer's limit, which must
     * be the packet's end. Leaves the position at the first payload byte.
     */
    public static void parseHeader(ByteBuffer buffer, TsHeader header) throws ParseException {
        if (buffer.remaining() < 4) {
            throw new ParseException("short packet," + buffer.remaining());
        }
        final int start = buffer.position();
        checkSync(buffer.get() & 0xFF, start);
        final int flagsAndPid = buffer.get() & 0xFF;
        buffer.get(); // low byte of the PID
        final int control = buffer.get() & 0xFF;

        header.startIndicator = (flagsAndPid & 0x40) != 0;

        final int adaptationFieldControl = (control >> 4) & 0x3;
        if ((adaptationFieldControl & 0x2) != 0) {
            if (!buffer.hasRemaining()) {
                throw new ParseException("missing adaptation_field_length at " + start);
            }
            final int adaptationFieldLength = buffer.get() & 0xFF;
            if (adaptationFieldLength > buffer.remaining()) {
                throw new ParseException("adaptation_field_length " + adaptationFieldLength
                        + " past packet end at " + start);
            }
            buffer.position(buffer.position() + adaptationFieldLength);
        }

        header.pesSize = (adaptationFieldControl & 0x1) != 0 ? buffer.remaining() : 0;
        header.hasPes = header.pesSize > 0;
    }

    private static void checkSync(int syncByte, int position) throws ParseException {
        if (syncByte != SYNC_BYTE) {
            throw new ParseException("no sync byte at " + position + ": 0x" + Integer.toHexString(syncByte));
        }
    }
}

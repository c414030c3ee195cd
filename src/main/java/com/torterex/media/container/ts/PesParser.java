package com.torterex.media.container.ts;

import java.nio.ByteBuffer;

/**
 * Reads the PES packet header (ISO/IEC 13818-1 2.4.3.6) at the start of a transport packet's
 * payload: start code 00 00 01, stream id, the optional header with its PTS_DTS_flags and 33-bit
 * PTS (a DTS after it is skipped), and finds where the elementary stream bytes begin.
 */
public class PesParser {

    private static final int PES_FIXED_HEADER_SIZE = 6;
    private static final int PES_OPTIONAL_HEADER_SIZE = 3;

    private static final int STREAM_ID_PROGRAM_STREAM_MAP = 0xBC;
    private static final int STREAM_ID_PADDING = 0xBE;
    private static final int STREAM_ID_PRIVATE_2 = 0xBF;
    private static final int STREAM_ID_ECM = 0xF0;
    private static final int STREAM_ID_EMM = 0xF1;
    private static final int STREAM_ID_DSMCC = 0xF2;
    private static final int STREAM_ID_H222_1_E = 0xF8;
    private static final int STREAM_ID_DIRECTORY = 0xFF;

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Parses the pesSize payload bytes at the buffer's position. A packet without the start
     * indicator is all elementary-stream data; one with it starts with a PES header, whose PTS (if
     * present) is stored. Moves the position to the first elementary-stream byte.
     */
    public static void parseHeader(ByteBuffer buffer, int pesSize, boolean startIndicator, PesHeader header)
            throws ParseException {
        final int start = buffer.position();
        if (pesSize > buffer.remaining()) {
            throw new ParseException("pes size " + pesSize + " past packet end at " + start);
        }

        int headerSize = 0;
        if (startIndicator) {
            if (pesSize < PES_FIXED_HEADER_SIZE) {
                throw new ParseException("short PES header," + pesSize);
            }
            if (buffer.get(start) != 0 || buffer.get(start + 1) != 0 || buffer.get(start + 2) != 1) {
                throw new ParseException("no PES start code at " + start);
            }
            final int streamId = buffer.get(start + 3) & 0xFF;
            headerSize = PES_FIXED_HEADER_SIZE;
            if (hasOptionalHeader(streamId)) {
                headerSize = parseOptionalHeader(buffer, start, pesSize, header);
            }
        }

        header.esStart = start + headerSize;
        header.esSize = pesSize - headerSize;
        buffer.position(header.esStart);
    }

    /**
     * Returns the size of the whole PES header, fixed part included.
     */
    private static int parseOptionalHeader(ByteBuffer buffer, int start, int pesSize, PesHeader header)
            throws ParseException {
        if (pesSize < PES_FIXED_HEADER_SIZE + PES_OPTIONAL_HEADER_SIZE) {
            throw new ParseException("short PES optional header," + pesSize);
        }
        final int ptsDtsFlags = (buffer.get(start + 7) & 0xC0) >> 6;
        final int headerDataLength = buffer.get(start + 8) & 0xFF;
        final int headerSize = PES_FIXED_HEADER_SIZE + PES_OPTIONAL_HEADER_SIZE + headerDataLength;
        if (headerSize > pesSize) {
            throw new ParseException("PES_header_data_length " + headerDataLength + " past payload at " + start);
        }

        final int timeStart = start + PES_FIXED_HEADER_SIZE + PES_OPTIONAL_HEADER_SIZE;
        if (ptsDtsFlags == 0x2 || ptsDtsFlags == 0x3) {
            // '0010' (PTS only) or '0011' (PTS then DTS), each stamp in 5 bytes.
            final int stampsSize = ptsDtsFlags == 0x3 ? 10 : 5;
            if (headerDataLength < stampsSize) {
                throw new ParseException("PES header too short for its time stamps at " + start);
            }
            // The DTS that may follow is not needed: samples are presented by their PTS.
            header.pts = readTimeStamp(buffer, timeStart);
        }
        return headerSize;
    }

    /**
     * A 33-bit stamp spread over 5 bytes: 4 prefix bits, bits 32..30, marker, bits 29..15, marker,
     * bits 14..0, marker.
     */
    private static long readTimeStamp(ByteBuffer buffer, int index) {
        final int b0 = buffer.get(index) & 0xFF;
        final int b12 = ((buffer.get(index + 1) & 0xFF) << 8) | (buffer.get(index + 2) & 0xFF);
        final int b34 = ((buffer.get(index + 3) & 0xFF) << 8) | (buffer.get(index + 4) & 0xFF);
        return (((long) (b0 >> 1) & 0x7) << 30) | ((long) (b12 >> 1) << 15) | (b34 >> 1);
    }

    private static boolean hasOptionalHeader(int streamId) {
        switch (streamId) {
            case STREAM_ID_PROGRAM_STREAM_MAP:
            case STREAM_ID_PADDING:
            case STREAM_ID_PRIVATE_2:
            case STREAM_ID_ECM:
            case STREAM_ID_EMM:
            case STREAM_ID_DSMCC:
            case STREAM_ID_H222_1_E:
            case STREAM_ID_DIRECTORY:
                return false;
            default:
                return true;
        }
    }
}

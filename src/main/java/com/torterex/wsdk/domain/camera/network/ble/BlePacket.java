package com.torterex.wsdk.domain.camera.network.ble;

import com.torterex.common.GPByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

/**
 * A class used for encoding / decoding BLE packets.
 * <p>
 * Definitions: "Encoding" is the act of taking a BLE packet's data and
 * constructing an array of bytes that can be sent over-the-air from one BLE
 * device to another. "Decoding" is the reverse: taking an ordered array of
 * encoded BLE packets and constructing one BLE packet's data from it.
 * <p>
 * This class can be known simply as a "BLE packet" but also "BLE message" or
 * "BLE notification". The encoded array of values interchanged between two BLE
 * devices are simply referred to as available BLE packets, where as the total
 * encoded bytes of a message may actually contain more than one single packet
 * because the message length was bigger than the transport's MTU.
 * <p>
 * BLE packets can come in 4 formats:
 * <ul>
 * <li>{@link #PACKET_FORMAT_GENERAL}
 * <li>{@link #PACKET_FORMAT_EXTENDED}
 * <li>{@link #PACKET_FORMAT_EXTENDED_16}
 * <li>{@link #PACKET_FORMAT_CONTINUE}
 * </ul>
 * When BLE packets are to small to hold a BLE message (or its data) then
 * multiple BLE packets will be used and the order in which these packets are
 * transferred should be preserved. The first BLE packet in a series of BLE
 * packets should be one of format {@link #PACKET_FORMAT_GENERAL},
 * {@link #PACKET_FORMAT_EXTENDED} or {@link #PACKET_FORMAT_EXTENDED_16}. The
 * rest of the packets will be of format {@link #PACKET_FORMAT_CONTINUE}.
 */
public class BlePacket {

    private static final boolean DEBUG_LOG_PACKET_W = false;

    private static final String TAG = BlePacket.class.getSimpleName();

    public static final byte[] EMPTY = new byte[0];
    /**
     * Sentinel that decode() returns when the collected data does not match the declared length.
     * With max packet length 0 and the 2 id bytes, initPacket picks EXTENDED, so NULL encodes as
     * one 4-byte packet 0x20 0x02 0x00 0x00.
     */
    public static final BlePacket NULL = new BlePacket(TAG, 0, 0, 0, false, EMPTY);

    private static final int GENERAL_PACKET_HEADER_LENGTH = 1;
    private static final int GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID = 3;
    private static final int GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE = 0x1F;

    private static final int EXTENDED_16_PACKET_HEADER_LENGTH = 3;
    private static final int EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID = 5;

    private static final int EXTENDED_PACKET_HEADER_LENGTH = 2;
    private static final int EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID = 4;
    private static final int LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE = 0x1FFF;

    private static final int CONTINUATION_PACKET_HEADER_LENGTH = 1;
    private static final int CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW = 0x1F;
    private static final int CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD = 0x0F;

    /**
     * General packet. The first byte holds the packet format in bits [7:5]
     * and the payload length (0 to 31 bytes) in bits [4:0].
     */
    public static final int PACKET_FORMAT_GENERAL = 0x00;

    /**
     * Extended packet. The first byte holds the packet format in bits [7:5]
     * and the upper 5 bits of the payload length in bits [4:0]; the second
     * byte holds the lower 8 bits of the length (up to 8191 bytes).
     */
    public static final int PACKET_FORMAT_EXTENDED = 0x20;

    /**
     * Extended 16 packet. The first byte is 0x40; the second and third bytes
     * hold the upper and lower 8 bits of the payload length.
     */
    public static final int PACKET_FORMAT_EXTENDED_16 = 0x40;

    /**
     * Continuation packet. Bit 7 of the first byte is set and bits [4:0] hold
     * the continuation packet counter.
     */
    public static final int PACKET_FORMAT_CONTINUE = 0x80;
    public static final int PACKET_FORMAT_UNKNOWN = -1;

    /**
     * @return true if the given packet is of format
     * {@link #PACKET_FORMAT_EXTENDED}, false otherwise.
     * @see #isGeneralPacket(byte[])
     */
    public static boolean isExtendedPacket(byte[] packet) {
        return getPacketFormat(packet) == PACKET_FORMAT_EXTENDED;
    }

    public static boolean isExtended16Packet(byte[] packet) {
        return getPacketFormat(packet) == PACKET_FORMAT_EXTENDED_16;
    }

    /**
     * @return true if the given packet is of format
     * {@link #PACKET_FORMAT_GENERAL}, false otherwise.
     * @see #isExtendedPacket(byte[])
     */
    public static boolean isGeneralPacket(byte[] packet) {
        return getPacketFormat(packet) == PACKET_FORMAT_GENERAL;
    }

    /**
     * Helper method that verifies if the given packet is a continuation packet. A
     * continuation packet contains data that has been split over multiple BLE
     * data packets when these packets were too small to contain the data of a
     * message in it's entirety.
     *
     * @return true if the packet is of type {@link #PACKET_FORMAT_CONTINUE},
     * false if other format.
     */
    public static boolean isContinuePacket(byte[] packet) {
        return getPacketFormat(packet) == PACKET_FORMAT_CONTINUE;
    }

    /**
     * Helper method that reads the payload length stored in the header of the
     * given first packet.
     *
     * @return the payload length encoded in the packet header; 0 if the packet
     * format is "continue" or unknown.
     */
    public static int getPacketDataLength(byte[] packet) {
        int length = 0;
        int packetFormat = getPacketFormat(packet);
        switch (packetFormat) {
            case PACKET_FORMAT_EXTENDED: {
                // getPacketFormat reports EXTENDED only for packets of at least 2 bytes and
                // EXTENDED_16 only for at least 3, so these index reads stay in bounds.
                int lowerByte = GPByteUtils.unsignedByteToInt(packet[1]);
                int upperByte = GPByteUtils.unsignedByteToInt(packet[0]) & 0x1F;
                length = lowerByte + (upperByte << 8);
                break;
            }
            case PACKET_FORMAT_EXTENDED_16: {
                int lowerByte = GPByteUtils.unsignedByteToInt(packet[2]);
                int upperByte = GPByteUtils.unsignedByteToInt(packet[1]);
                length = lowerByte + (upperByte << 8);
                break;
            }
            case PACKET_FORMAT_GENERAL: {
                length = (GPByteUtils.unsignedByteToInt(packet[0]) & 0x1F);
                break;
            }
            case PACKET_FORMAT_CONTINUE:
            default:
                length = 0;
                break;
        }
        return length;
    }

    /**
     * Helper method that computes the value of the continuation counter of an
     * actual "continue" type of packet.
     *
     * @return the counter value present in the packet, or 0 if it is not a
     * "continue" packet.
     */
    public static int getContinuedPacketCounter(byte[] packet) {
        if (isContinuePacket(packet)) {
            // The counter is always read as 5 bits, also when the sender wraps at 15.
            return (GPByteUtils.unsignedByteToInt(packet[0]) & 0x1F);
        }
        return 0;
    }


    /**
     * Computes the packet format for the given packet.
     */
    public static int getPacketFormat(byte[] packet) {
        if (packet == null || packet.length == 0) {
            // Protect against out-of-bounds errors...
            return PACKET_FORMAT_UNKNOWN;
        }
        // The 0xE0 mask selects bits [7:5]. A format is accepted only when the packet is at least
        // as long as that format's header; otherwise the checks fall through. A 1-byte packet
        // starting 0x20 or 0x40 therefore ends as UNKNOWN, as does any first byte whose bits [7:5]
        // are 011. The continuation test checks only bit 7, so every first byte 0x80..0xFF counts
        // as a continuation whatever bits [6:5] hold.
        if (((GPByteUtils.unsignedByteToInt(packet[0])) & 0xE0) == PACKET_FORMAT_EXTENDED_16 && packet.length >= EXTENDED_16_PACKET_HEADER_LENGTH) {
            // This is the BY2 byte.
            return PACKET_FORMAT_EXTENDED_16;
        } else if (((GPByteUtils.unsignedByteToInt(packet[0])) & 0xE0) == PACKET_FORMAT_EXTENDED
                && packet.length >= EXTENDED_PACKET_HEADER_LENGTH) {
            // This is the BY2 byte.
            return PACKET_FORMAT_EXTENDED;
        } else if (((GPByteUtils.unsignedByteToInt(packet[0])) & 0xE0) == PACKET_FORMAT_GENERAL
                && packet.length >= GENERAL_PACKET_HEADER_LENGTH) {
            // This is the BY2 byte.
            return PACKET_FORMAT_GENERAL;
        } else if (((GPByteUtils.unsignedByteToInt(packet[0])) & 0x80) == PACKET_FORMAT_CONTINUE) {
            // This is the BY2 byte.
            return PACKET_FORMAT_CONTINUE;
        } else {
            return PACKET_FORMAT_UNKNOWN;
        }
    }

    private final String mDebugTag;
    private final boolean mUsesFeatureAndCommandIds;
    private final int mMaxPacketLength;
    private byte[] mData;
    private int mCommandId;
    private int mFeatureId;
    private boolean mUse4BitPacketCounter;
    private int mPacketFormat;
    private byte[] mFirstPacket;
    private int mContinuePacketStartIndex;
    private int mTotalPacketCount;

    private BlePacket(String debugTag, int maxPacketLength, boolean use4BitPacketCounter, byte[] data) {
        mDebugTag = debugTag;
        mUsesFeatureAndCommandIds = false;
        mMaxPacketLength = maxPacketLength;
        mData = data;
        mUse4BitPacketCounter = use4BitPacketCounter;
        initPacket(mData.length);
    }

    private BlePacket(String debugTag, int featureId, int commandId, int maxPacketLength, boolean use4BitPacketCounter, byte[] data) {
        mDebugTag = debugTag;
        mUsesFeatureAndCommandIds = true;
        mFeatureId = featureId;
        mCommandId = commandId;
        mMaxPacketLength = maxPacketLength;
        mData = data;
        mUse4BitPacketCounter = use4BitPacketCounter;
        initPacket(mData.length + 2); // +2 since these are used for the feature and command ids fields
    }

    public int getPacketFormat() {
        return mPacketFormat;
    }

    private void initPacket(int rawDataLength) {
        // The general header's length field is only 5 bits, so the limit is min(max packet length,
        // 31) less the 1 header byte. With the default 20 bytes the limit is 19, and with a
        // 512-byte packet it is 30. A payload that passes this test, plus its 2 id bytes when
        // used, always fits in the first packet, so a general message never needs continuation
        // packets.
        int maxPacketSize = Math.min(mMaxPacketLength, GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE);
        if (rawDataLength <= (maxPacketSize - 1)) {
            mPacketFormat = PACKET_FORMAT_GENERAL;
        } else if (rawDataLength <= LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE) {
            mPacketFormat = PACKET_FORMAT_EXTENDED;
        } else {
            mPacketFormat = PACKET_FORMAT_EXTENDED_16;
        }

        switch(mPacketFormat) {
            case PACKET_FORMAT_GENERAL: {
                initFirstGeneralPacket();
                break;
            }
            case PACKET_FORMAT_EXTENDED: {
                initFirstExtendedPacket();
                break;
            }
            case PACKET_FORMAT_EXTENDED_16: {
                initFirstExtended16Packet();
                break;
            }
        }
    }

    public boolean isUsingFeatureAndCommandIds() {
        return mUsesFeatureAndCommandIds;
    }

    public int getMaxPacketLength() {
        return mMaxPacketLength;
    }

    public long getTotalPacketCount() {
        return mTotalPacketCount;
    }

    public int getFeatureId() {
        return mFeatureId;
    }

    public int getCommandId() {
        return mCommandId;
    }

    public byte[] getData() {
        return mData;
    }

    public Iterator<byte[]> getEncodedPackets() {
        return new BlePacketIterator(mContinuePacketStartIndex, mUse4BitPacketCounter);
    }

    private void initFirstGeneralPacket() {
        int headerLength = 0;
        byte[] firstPacket;
        int firstPacketPayloadBytes;

        if (mUsesFeatureAndCommandIds) {
            headerLength = GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            // If the max packet length is smaller than the header, the count goes negative and is
            // clamped to 0. The first packet then holds only the header, and all data goes into
            // continuation packets.
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];
            // Only the low 8 bits of each id are sent. The decoder reads them back as 0..255.
            firstPacket[1] = (byte) (mFeatureId);
            firstPacket[2] = (byte) (mCommandId);
        } else {
            headerLength = GENERAL_PACKET_HEADER_LENGTH;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];
        }

        int lengthBytes = 0;
        if (mUsesFeatureAndCommandIds) {
            // The length field counts the feature and command id bytes, although the ids are not
            // part of mData.
            lengthBytes = mData.length + 2 ;
        } else {
            lengthBytes = mData.length;
        }

        // lengthBytes is at most 30 here because of the test in initPacket, so the mask keeps the
        // whole value and leaves the format bits [7:5] at 0.
        firstPacket[0] = (byte) (lengthBytes
                & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE);

        if (firstPacketPayloadBytes > 0) {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketPayloadBytes);
        }
        mFirstPacket = firstPacket;

        int rawDataIndex = firstPacketPayloadBytes;
        int dataRemaining = mData.length - rawDataIndex;
        mTotalPacketCount = 1 + computeExtendedPackets(dataRemaining);
        // The continuation packets start at the first byte the first packet did not hold. -1 tells
        // the iterator that the whole payload fit in the first packet.
        mContinuePacketStartIndex = (rawDataIndex == mData.length) ? -1 : rawDataIndex;
    }

    private void initFirstExtendedPacket() {
        int headerLength = 0;
        byte[] firstPacket;
        int firstPacketPayloadBytes;

        if (mUsesFeatureAndCommandIds) {
            headerLength = EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];
            firstPacket[2] = (byte) (mFeatureId);
            firstPacket[3] = (byte) (mCommandId);

        } else {
            headerLength = EXTENDED_PACKET_HEADER_LENGTH;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];

        }

        int lengthBytes = 0;
        if (mUsesFeatureAndCommandIds) {
            lengthBytes = mData.length + 2 ;
        } else {
            lengthBytes = mData.length;
        }

        // Worked example: a length of 300 (0x12C) gives byte 0 = 0x20 + 0x01 = 0x21 and byte 1 =
        // 0x2C.
        firstPacket[0] = (byte) (PACKET_FORMAT_EXTENDED + ((lengthBytes & LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE) >> 8));
        firstPacket[1] = (byte) (lengthBytes & 0xFF);

        if (firstPacketPayloadBytes > 0) {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketPayloadBytes);
        }
        mFirstPacket = firstPacket;

        int rawDataIndex = firstPacketPayloadBytes;
        int dataRemaining = mData.length - rawDataIndex;
        mTotalPacketCount = 1 + computeExtendedPackets(dataRemaining);
        mContinuePacketStartIndex = (rawDataIndex == mData.length) ? -1 : rawDataIndex;
    }
    private void initFirstExtended16Packet() {
        int headerLength = 0;
        byte[] firstPacket;
        int firstPacketPayloadBytes;

        if (mUsesFeatureAndCommandIds) {
            headerLength = EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];
            firstPacket[3] = (byte) (mFeatureId);
            firstPacket[4] = (byte) (mCommandId);

        } else {
            headerLength = EXTENDED_16_PACKET_HEADER_LENGTH;
            firstPacketPayloadBytes = Math.min(mData.length, mMaxPacketLength - headerLength);
            if (firstPacketPayloadBytes < 0) {
                firstPacketPayloadBytes = 0;
            }
            int firstPacketLength = firstPacketPayloadBytes + headerLength;
            firstPacket = new byte[firstPacketLength];

        }

        long lengthBytes = 0;
        if (mUsesFeatureAndCommandIds) {
            lengthBytes = mData.length + 2 ;
        } else {
            lengthBytes = mData.length;
        }

        firstPacket[0] = (byte)PACKET_FORMAT_EXTENDED_16;
        firstPacket[1] = (byte)((lengthBytes & 0xFF00) >> 8);
        firstPacket[2] = (byte)(lengthBytes & 0x00FF);

        if (firstPacketPayloadBytes > 0) {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketPayloadBytes);
        }
        mFirstPacket = firstPacket;

        int rawDataIndex = firstPacketPayloadBytes;
        int dataRemaining = mData.length - rawDataIndex;
        mTotalPacketCount = 1 + computeExtended16Packets(dataRemaining);
        mContinuePacketStartIndex = (rawDataIndex == mData.length) ? -1 : rawDataIndex;
    }

    /**
     * Rounds remaining / (max packet length - 1) up. For example, 50 bytes without ids and a max
     * of 20 take the extended format. The first packet carries 18 bytes after its 2-byte header,
     * and the 32 left need 2 continuation packets of up to 19 bytes, so 3 in total. When bytes
     * remain, the divisor must be positive, so the max packet length has to be at least 2.
     */
    private int computeExtendedPackets(int remainingBytes) {
        if (remainingBytes <= 0) {
            return 0;
        }
        int bytesPerPacket = (mMaxPacketLength - CONTINUATION_PACKET_HEADER_LENGTH);
        int totalPackets = remainingBytes / bytesPerPacket;
        if (remainingBytes % bytesPerPacket > 0) {
            totalPackets++;
        }
        return totalPackets;
    }

    private int computeExtended16Packets(int remainingBytes) {
        // Continuation packets are sized the same way for both extended formats.
        return computeExtendedPackets(remainingBytes);
    }

    /**
     * Each getEncodedPackets() call gets a fresh iterator whose counter starts at 0. The first
     * packet is built in the constructor, but continuation packets are cut from mData only as
     * next() is called. Calling next() past the end returns EMPTY instead of throwing.
     */
    private class BlePacketIterator implements Iterator<byte[]> {
        int mContinuePacketCounter;
        int mMaxContinuePacketCounter;
        int mDataIndex;
        boolean mFirstPacketSent = false;

        private BlePacketIterator(int startIndex, boolean use4BitPacketCounter) {
            mContinuePacketCounter = 0;
            mDataIndex = startIndex;
            // The decoder has to use the same counter width, or its sequence check fails at the
            // first wrap.
            mMaxContinuePacketCounter = use4BitPacketCounter ? CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD : CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW;
        }

        @Override
        public boolean hasNext() {
            // The first packet always holds at least its header byte, so this is true until it has
            // been returned.
            if (!mFirstPacketSent) {
                return mFirstPacket.length > 0;
            } else {
                return (mDataIndex >= 0 && mDataIndex < mData.length);
            }
        }

        @Override
        public byte[] next() {
            if (!mFirstPacketSent) {
                mFirstPacketSent = true;
                return (mFirstPacket.length > 0) ? mFirstPacket : EMPTY;
            } else if (mDataIndex >= 0 && mDataIndex < mData.length) {
                // Each continuation packet carries up to max packet length - 1 bytes after its
                // 1-byte header; the last one carries the remainder.
                int continuePacketDataLength = Math.min(mMaxPacketLength - CONTINUATION_PACKET_HEADER_LENGTH, mData.length - mDataIndex);
                byte[] continuePacket = new byte[continuePacketDataLength + CONTINUATION_PACKET_HEADER_LENGTH];
                // continuation packet format + continuation packet counter example: 0x8A.
                continuePacket[0] = (byte) ((PACKET_FORMAT_CONTINUE + getNextContinuePacketCounter()) & 0xFF);
                System.arraycopy(mData, mDataIndex, continuePacket, CONTINUATION_PACKET_HEADER_LENGTH,
                        continuePacketDataLength);
                mDataIndex += continuePacketDataLength;
                return continuePacket;
            }
            return EMPTY;
        }

        @Override
        public void remove() {
            // Unsupported.
        }

        /**
         * Not part of the generic iterator definition: this method wraps the counter that is used
         * in "continue" packets back to 0 once it exceeds its maximum value.
         *
         * @return the continuation counter value for the next packet to be sent.
         */
        private int getNextContinuePacketCounter() {
            // Returns the current value, then advances and wraps. In 5-bit mode the header bytes
            // run 0x80..0x9F and start again at 0x80; in 4-bit mode they run 0x80..0x8F.
            int continueCounter = mContinuePacketCounter;
            mContinuePacketCounter++;
            if (mContinuePacketCounter > mMaxContinuePacketCounter) {
                mContinuePacketCounter = 0;
            }
            return continueCounter;
        }
    }

    public static class Decoder {
        public static final String TAG = BlePacket.class.getSimpleName() + "." + Decoder.class.getSimpleName();

        public static final int SUCCESS = 0;
        public static final int ERROR_UNEXPECTED_PACKET = 1;
        public static final int ERROR_INVALID_START_PACKET = 2;
        public static final int ERROR_INVALID_CONTINUE_PACKET = 3;
        public static final int ERROR_CONTINUE_PACKET_OUT_OF_SEQUENCE = 4;

        /**
         * Returns -1 for every format other than GENERAL and EXTENDED, EXTENDED_16 included. The
         * returned index does not skip feature and command id bytes.
         */
        public static int getFirstPacketFirstDataByteIndex(byte[] start) {
            int packetType = BlePacket.getPacketFormat(start);

            int firstDataIndex = -1;
            switch (packetType) {
                case PACKET_FORMAT_EXTENDED: {
                    firstDataIndex = EXTENDED_PACKET_HEADER_LENGTH;
                    break;
                }
                case PACKET_FORMAT_GENERAL: {
                    firstDataIndex = GENERAL_PACKET_HEADER_LENGTH;
                    break;
                }
                default:
                    break;
            }
            return firstDataIndex;
        }

        private final String mDebugTag;
        private final boolean mUsesFeatureAndCommandId;
        private final int mMaxPacketCounter;
        private ByteArrayOutputStream mDataStream;
        private long mDataLength;
        private int mContinuationPacketCounter;
        private int mFeatureId;
        private int mCommandId;
        private int mPacketLength;
        private boolean mFirstPacketProcessed;
        private int mPacketsProcessed;

        private int mError;

        public Decoder(boolean usesFeatureAndCommandId, boolean use4BitPacketCounter) {
            this(TAG, usesFeatureAndCommandId, use4BitPacketCounter);
        }

        /**
         * The 4-bit setting must match the one used by the encoder, since it fixes where the
         * expected counter wraps.
         */
        public Decoder(String debugTag, boolean usesFeatureAndCommandId, boolean use4BitPacketCounter) {
            mDebugTag = debugTag;
            mUsesFeatureAndCommandId = usesFeatureAndCommandId;
            mMaxPacketCounter = use4BitPacketCounter ? CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD : CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW;
            reset();
        }

        public void reset() {
            mDataStream = new ByteArrayOutputStream();
            mDataLength = 0;
            mFeatureId = 0;
            mPacketLength = 0;
            mFirstPacketProcessed = false;
            mContinuationPacketCounter = 0;
            mPacketsProcessed = 0;
            clearError();
        }

        public void clearError() {
            mError = SUCCESS;
        }

        public int getFeatureId() {
            return mFeatureId;
        }

        public int getCommandId() {
            return mCommandId;
        }

        public boolean isFirstPacketProcessed() {
            return mFirstPacketProcessed;
        }

        public int getProcessedPackets() {
            return mPacketsProcessed;
        }

        /**
         * @return error code value suitable to make sense of the parser's internal state given the
         * addition of the given packet. See {@link #ERROR_CONTINUE_PACKET_OUT_OF_SEQUENCE} and other
         * values.
         */
        public int addData(byte[] packetData) {
            // Once an error is recorded, every later packet is refused with
            // ERROR_UNEXPECTED_PACKET until reset() or clearError() is called.
            if (mError != SUCCESS) {
                return ERROR_UNEXPECTED_PACKET;
            }
            if (!mFirstPacketProcessed) {
                mFirstPacketProcessed = parseFirstPacket(packetData);
                if (mFirstPacketProcessed) {
                    mError = SUCCESS;
                    mPacketsProcessed = 1;
                } else {
                    mError = ERROR_INVALID_START_PACKET;
                }
            } else if (expectsMoreData()) {
                mError = parseContinuationPacket(packetData);
                if (mError == SUCCESS) {
                    mPacketsProcessed++;
                }
            } else {
                // A packet that arrives after the declared length is complete is refused without
                // recording an error, so decode() still works.
                return ERROR_UNEXPECTED_PACKET;
            }
            return mError;
        }

        public long getExpectedDataLength() {
            return mDataLength;
        }

        public long getCurrentDataLength() {
            return mDataStream.size();
        }

        public boolean expectsMoreData() {
            // Before the first packet more data is always expected. After it, more is expected
            // until the stream reaches the declared length.
            return (!mFirstPacketProcessed) || mDataStream.size() < mDataLength;
        }

        private boolean parseFirstPacket(byte[] firstPacketData) {
            boolean dataParsed = false;
            int packetType = BlePacket.getPacketFormat(firstPacketData);
            if (packetType != PACKET_FORMAT_CONTINUE) {
                // The first packet's size is kept and later used as the max packet length of the
                // BlePacket that decode() builds.
                mPacketLength = firstPacketData.length;
                switch(packetType) {
                    case PACKET_FORMAT_GENERAL: {
                        dataParsed = parseGeneralPacket(firstPacketData);
                        break;
                    }
                    case PACKET_FORMAT_EXTENDED: {
                        dataParsed = parseExtendedPacket(firstPacketData);
                        break;
                    }
                    case PACKET_FORMAT_EXTENDED_16: {
                        dataParsed = parseExtended16Packet(firstPacketData);
                        break;
                    }
                    default: {
                        dataParsed = false;
                        break;
                    }
                }
                if (!dataParsed) {
                    mError = ERROR_INVALID_START_PACKET;
                }
            }
            return dataParsed;
        }

        private boolean parseGeneralPacket(byte[] generalPacketData) {
            mDataLength = 0;
            int dataIndex = 0;
            if (mUsesFeatureAndCommandId) {
                if (generalPacketData.length < GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID) {
                    return false;
                }
                // The 5-bit length counts the two id bytes, so they are subtracted. A header
                // length below 2 gives a negative value, and the start packet is rejected below.
                mDataLength = ((generalPacketData[0] & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE) - 2);

                dataIndex = GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
                mFeatureId = GPByteUtils.unsignedByteToInt(generalPacketData[1]);
                mCommandId = GPByteUtils.unsignedByteToInt(generalPacketData[2]);
            } else {
                if (generalPacketData.length < GENERAL_PACKET_HEADER_LENGTH) {
                    return false;
                }
                mDataLength = generalPacketData[0] & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE;
                dataIndex = GENERAL_PACKET_HEADER_LENGTH;
            }
            if (mDataLength < 0) {
                return false;
            }
            // Every byte after the header is taken, even past the declared length. decode() only
            // succeeds when the totals match exactly.
            if (generalPacketData.length > dataIndex) {
                mDataStream.write(generalPacketData, dataIndex, (generalPacketData.length - dataIndex));
            }
            return true;
        }

        private boolean parseExtendedPacket(byte[] longPacketData) {
            mDataLength = 0;
            int dataIndex = 0;
            if (mUsesFeatureAndCommandId) {
                if (longPacketData.length < EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID) {
                    return false;
                }
                mDataLength = (((longPacketData[0] & 0x1F) << 8) + (longPacketData[1] & 0xFF) - 2);

                dataIndex = EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
                mFeatureId = GPByteUtils.unsignedByteToInt(longPacketData[2]);
                mCommandId = GPByteUtils.unsignedByteToInt(longPacketData[3]);
            } else {
                if (longPacketData.length < EXTENDED_PACKET_HEADER_LENGTH) {
                    return false;
                }
                mDataLength = (((longPacketData[0] & 0x1F) << 8) + (longPacketData[1] & 0xFF));

                dataIndex = EXTENDED_PACKET_HEADER_LENGTH;
            }
            if (mDataLength < 0) {
                return false;
            }
            if (longPacketData.length > dataIndex) {
                mDataStream.write(longPacketData, dataIndex, (longPacketData.length - dataIndex));
            }
            return true;
        }

        private boolean parseExtended16Packet(byte[] longPacketData) {
            mDataLength = 0;
            int dataIndex = 0;
            if (mUsesFeatureAndCommandId) {
                if (longPacketData.length < EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID) {
                    return false;
                }
                // Here the whole 16-bit length sits in bytes 1 and 2. Byte 0 carries only the
                // format.
                mDataLength = (((longPacketData[1] & 0xFF) << 8) + (longPacketData[2] & 0xFF) - 2);

                dataIndex = EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
                mFeatureId = GPByteUtils.unsignedByteToInt(longPacketData[3]);
                mCommandId = GPByteUtils.unsignedByteToInt(longPacketData[4]);
            } else {
                if (longPacketData.length < EXTENDED_16_PACKET_HEADER_LENGTH) {
                    return false;
                }
                mDataLength = (((longPacketData[1] & 0xFF) << 8) + (longPacketData[2] & 0xFF));

                dataIndex = EXTENDED_16_PACKET_HEADER_LENGTH;
            }
            if (mDataLength < 0) {
                return false;
            }
            if (longPacketData.length > dataIndex) {
                mDataStream.write(longPacketData, dataIndex, (longPacketData.length - dataIndex));
            }
            return true;
        }

        private int parseContinuationPacket(byte[] continuePacketData) {
            int error = SUCCESS;
            if ((continuePacketData[0] & PACKET_FORMAT_CONTINUE)
                    == PACKET_FORMAT_CONTINUE) {

                // The counter is read with the 5-bit mask in both modes. In 4-bit mode the
                // expected value never exceeds 15, so a higher counter is reported as out of
                // sequence.
                int continuePacketCounter = continuePacketData[0] & CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW;
                if (continuePacketCounter == mContinuationPacketCounter) {
                    mContinuationPacketCounter++;
                    if (mContinuationPacketCounter > mMaxPacketCounter) {
                        mContinuationPacketCounter = 0;
                    }
                    // A packet that would carry the data past the declared length is rejected
                    // whole, not truncated.
                    if ((mDataStream.size() + (continuePacketData.length - CONTINUATION_PACKET_HEADER_LENGTH)) <= mDataLength) {
                        mDataStream.write(continuePacketData, CONTINUATION_PACKET_HEADER_LENGTH, (continuePacketData.length - CONTINUATION_PACKET_HEADER_LENGTH));
                    } else {
                        error = ERROR_INVALID_CONTINUE_PACKET;
                    }
                } else {
                    error = ERROR_CONTINUE_PACKET_OUT_OF_SEQUENCE;
                }
            } else {
                error = ERROR_INVALID_CONTINUE_PACKET;
            }
            return error;

        }

        public BlePacket decode() {
            // A packet is built only when the collected length equals the declared length exactly.
            if (mDataStream.size() == mDataLength) {
                BlePacket blePacket;
                boolean use4BitPacketCounter = (mMaxPacketCounter == CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD);
                if (mUsesFeatureAndCommandId) {

                    blePacket = new BlePacket(mDebugTag, mFeatureId, mCommandId, mPacketLength, use4BitPacketCounter, mDataStream.toByteArray());
                } else {

                    blePacket = new BlePacket(mDebugTag, mPacketLength, use4BitPacketCounter, mDataStream.toByteArray());
                }
                return blePacket;
            } else {
                return NULL;
            }
        }
    }

    public static class Encoder {
        public static final String TAG = BlePacket.class.getSimpleName() + "." + Encoder.class.getSimpleName();

        public static final int DEFAULT_MAX_PACKET_LENGTH_BYTES = 20;

        private final boolean mUsesFeatureAndCommandId;
        private String mDebugTag = TAG;
        private int mCommandId;
        private int mFeatureId;
        private int mMaxPacketLength;
        private byte[] mData;
        private boolean mUse4BitPacketCounter;

        public Encoder(boolean usesFeatureAndCommandId) {
            mUsesFeatureAndCommandId = usesFeatureAndCommandId;
            mMaxPacketLength = DEFAULT_MAX_PACKET_LENGTH_BYTES;
            mUse4BitPacketCounter = false;
        }

        public Encoder setDebugTag(String debugTag) {
            mDebugTag = debugTag;
            return this;
        }

        public Encoder setFeatureId(int featureId) {
            mFeatureId = featureId;
            return this;
        }

        public Encoder setCommandId(int commandId) {
            mCommandId = commandId;
            return this;
        }

        public Encoder setMaxPacketLength(int maxPacketLength) {
            mMaxPacketLength = maxPacketLength;
            return this;
        }

        public Encoder setData(byte[] data) {
            // The array is kept by reference. The first packet copies its bytes in encode(), but
            // continuation packets are copied from this array during iteration. Changes made after
            // encode() therefore reach only the continuation packets.
            mData = data;
            return this;
        }

        public Encoder setUseOld4BitPacketCounter(boolean use4BitPacketCounter){
            mUse4BitPacketCounter = use4BitPacketCounter;
            return this;
        }

        public BlePacket encode(){
            byte[] data = mData;
            if (data == null) {
                // A null payload is encoded as an empty one.
                data = EMPTY;
            }
            if (mUsesFeatureAndCommandId) {
                return new BlePacket(mDebugTag, mFeatureId, mCommandId, mMaxPacketLength, mUse4BitPacketCounter, data);
            } else {
                return new BlePacket(mDebugTag, mMaxPacketLength, mUse4BitPacketCounter, data);
            }
        }
    }
}

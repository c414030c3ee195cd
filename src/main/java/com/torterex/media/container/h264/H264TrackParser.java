package com.torterex.media.container.h264;

import java.nio.ByteBuffer;

/**
 * Scans one H.264 access unit in Annex-B form (NAL units after 00 00 01 or 00 00 00 01 start codes)
 * for a sequence parameter set (NAL type 7) and reads the picture size from it (ITU-T H.264
 * 7.3.2.1.1). An access unit without an SPS gives a size of 0 x 0.
 */
public class H264TrackParser {

    private static final int NAL_TYPE_SPS = 7;

    private int mWidth;
    private int mHeight;

    /**
     * Parses the bytes between the buffer's position and limit; the position is not moved.
     */
    public void parse(ByteBuffer data) {
        mWidth = 0;
        mHeight = 0;
        final int end = data.limit();
        int nalStart = findNalStart(data, data.position(), end);
        while (nalStart < end) {
            final int nextStart = findNalStart(data, nalStart, end);
            // The NAL ends where the next start code (with its leading zero bytes) begins.
            int nalEnd = nextStart < end ? nextStart - 3 : end;
            while (nalEnd > nalStart && nextStart < end && data.get(nalEnd - 1) == 0) {
                nalEnd--;
            }
            if ((data.get(nalStart) & 0x1F) == NAL_TYPE_SPS) {
                parseSps(unescape(data, nalStart + 1, nalEnd));
            }
            nalStart = nextStart;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the index just after the first 00 00 01 at or after from, or end if there is none.
     */
    private static int findNalStart(ByteBuffer data, int from, int end) {
        for (int i = from; i + 2 < end; i++) {
            if (data.get(i) == 0 && data.get(i + 1) == 0 && data.get(i + 2) == 1) {
                return i + 3;
            }
        }
        return end;
    }

    /**
     * Copies the NAL payload without its emulation prevention bytes (the 03 in 00 00 03).
     */
    private static byte[] unescape(ByteBuffer data, int from, int to) {
        byte[] rbsp = new byte[Math.max(0, to - from)];
        int length = 0;
        int zeros = 0;
        for (int i = from; i < to; i++) {
            byte b = data.get(i);
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            rbsp[length++] = b;
        }
        byte[] result = new byte[length];
        System.arraycopy(rbsp, 0, result, 0, length);
        return result;
    }

    private void parseSps(byte[] rbsp) {
        BitReader bits = new BitReader(rbsp);
        final int profileIdc = bits.readBits(8);
        bits.readBits(16); // constraint flags, reserved bits and level_idc
        bits.readUe(); // seq_parameter_set_id

        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                || profileIdc == 135) {
            chromaFormatIdc = bits.readUe();
            if (chromaFormatIdc == 3) {
                separateColourPlane = bits.readBit();
            }
            bits.readUe(); // bit_depth_luma_minus8
            bits.readUe(); // bit_depth_chroma_minus8
            bits.readBit(); // qpprime_y_zero_transform_bypass_flag
            if (bits.readBit()) { // seq_scaling_matrix_present_flag
                final int listCount = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < listCount; i++) {
                    if (bits.readBit()) { // seq_scaling_list_present_flag[i]
                        skipScalingList(bits, i < 6 ? 16 : 64);
                    }
                }
            }
        }

        bits.readUe(); // log2_max_frame_num_minus4
        final int picOrderCntType = bits.readUe();
        if (picOrderCntType == 0) {
            bits.readUe(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            bits.readBit(); // delta_pic_order_always_zero_flag
            bits.readSe(); // offset_for_non_ref_pic
            bits.readSe(); // offset_for_top_to_bottom_field
            final int cycleLength = bits.readUe();
            for (int i = 0; i < cycleLength; i++) {
                bits.readSe(); // offset_for_ref_frame[i]
            }
        }
        bits.readUe(); // max_num_ref_frames
        bits.readBit(); // gaps_in_frame_num_value_allowed_flag

        final int widthInMbs = bits.readUe() + 1;
        final int heightInMapUnits = bits.readUe() + 1;
        final boolean frameMbsOnly = bits.readBit();
        if (!frameMbsOnly) {
            bits.readBit(); // mb_adaptive_frame_field_flag
        }
        bits.readBit(); // direct_8x8_inference_flag

        int width = widthInMbs * 16;
        int height = (frameMbsOnly ? 1 : 2) * heightInMapUnits * 16;
        if (bits.readBit()) { // frame_cropping_flag
            final int cropLeft = bits.readUe();
            final int cropRight = bits.readUe();
            final int cropTop = bits.readUe();
            final int cropBottom = bits.readUe();
            // Crop units (7-19, 7-20): whole samples without chroma planes, else chroma samples.
            int cropUnitX = 1;
            int cropUnitY = frameMbsOnly ? 1 : 2;
            if (chromaFormatIdc != 0 && !separateColourPlane) {
                cropUnitX = chromaFormatIdc == 3 ? 1 : 2;
                cropUnitY *= chromaFormatIdc == 1 ? 2 : 1;
            }
            width -= cropUnitX * (cropLeft + cropRight);
            height -= cropUnitY * (cropTop + cropBottom);
        }
        mWidth = width;
        mHeight = height;
    }

    private static void skipScalingList(BitReader bits, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                nextScale = (lastScale + bits.readSe() + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }

    /**
     * Reads bits most significant first; past the end it reads zero bits.
     */
    private static class BitReader {
        private final byte[] mData;
        private int mBitOffset;

        BitReader(byte[] data) {
            mData = data;
        }

        boolean readBit() {
            return readBits(1) == 1;
        }

        int readBits(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                final int byteIndex = mBitOffset >> 3;
                final int bit = byteIndex < mData.length
                        ? (mData[byteIndex] >> (7 - (mBitOffset & 7))) & 1 : 0;
                value = (value << 1) | bit;
                mBitOffset++;
            }
            return value;
        }

        /**
         * Unsigned Exp-Golomb code ue(v).
         */
        int readUe() {
            int leadingZeros = 0;
            while (leadingZeros < 32 && !readBit()) {
                leadingZeros++;
            }
            return (int) ((1L << leadingZeros) - 1 + readBits(leadingZeros));
        }

        /**
         * Signed Exp-Golomb code se(v): 1, -1, 2, -2, ... for codes 1, 2, 3, 4, ...
         */
        int readSe() {
            final int codeNum = readUe();
            return (codeNum & 1) == 1 ? (codeNum + 1) / 2 : -(codeNum / 2);
        }
    }
}

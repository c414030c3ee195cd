/*
 * Calls must run open, then any number of writes, then close. dataSize counts the bytes written,
 * so close can fill in the two size fields of the header. Fields are built little-endian by the
 * put helpers in byte arrays, because RandomAccessFile's writeInt is big-endian.
 */
package com.telteren.myk.audio.wav;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a RIFF/WAVE file with one PCM "fmt " chunk and one "data" chunk. The 44-byte header is
 * written on open with zero sizes; close patches the RIFF and data sizes.
 */
public class WavFileWriter implements WavWriter {

    private static final int HEADER_SIZE = 44;

    private final String path;
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private RandomAccessFile file;
    private long dataSize;

    public WavFileWriter(String path, int sampleRate, int channels, int bitsPerSample) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public void open() throws IOException {
        file = new RandomAccessFile(path, "rw");
        // Truncates an existing file so no old bytes remain past the new data.
        file.setLength(0);
        dataSize = 0;
        // Bytes per sample frame: one 16-bit channel gives 2, so a 44100 Hz rate puts 88200 bytes
        // per second at offset 28.
        int blockAlign = channels * bitsPerSample / 8;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data, so
        // 36 while no data has been written.
        putInt(header, 4, 36);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // 16 is the length of a PCM fmt chunk body, offsets 20 to 35.
        putInt(header, 16, 16);
        putShort(header, 20, 1); // PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * blockAlign);
        putShort(header, 32, blockAlign);
        putShort(header, 34, bitsPerSample);
        putAscii(header, 36, "data");
        putInt(header, 40, 0);
        file.write(header);
    }

    @Override
    public void write(byte[] data) throws IOException {
        file.write(data);
        dataSize += data.length;
    }

    @Override
    public void close() throws IOException {
        // Returns quietly when the file was never opened or is already closed, so a second close
        // does nothing.
        if (file == null) {
            return;
        }
        try {
            byte[] size = new byte[4];
            // Example: 88200 data bytes give a RIFF size of 88236; the sizes are cast to int
            // because the fields hold 32 bits.
            putInt(size, 0, (int) (36 + dataSize));
            file.seek(4);
            file.write(size);
            putInt(size, 0, (int) dataSize);
            file.seek(40);
            file.write(size);
        } finally {
            // The file is closed and cleared even if patching the sizes fails.
            file.close();
            file = null;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    private static void putAscii(byte[] buffer, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            buffer[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        // Low byte first, as RIFF fields are little-endian.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }
}

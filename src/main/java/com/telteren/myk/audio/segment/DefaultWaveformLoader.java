/*
 * Parses the header by hand in little-endian order, because DataInputStream reads big-endian. The
 * data chunk is returned as shorts, with the rate and channel count taken from the fmt chunk.
 * 44100 Hz and one channel apply when no fmt chunk comes before data or when reading fails.
 */
package com.telteren.myk.audio.segment;

import com.telteren.myk.audio.util.PcmConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Reads a 16-bit PCM WAV file (as the recording service writes it) into a {@link PcmSegment}.
 * It walks the RIFF chunks for "fmt " and "data"; a file it cannot read gives an empty segment.
 */
public class DefaultWaveformLoader implements SegmentLoader {

    @Override
    public PcmSegment load(String path) {
        int sampleRate = 44100;
        int channels = 1;
        // Try-with-resources closes the stream on the return at data and on every exception.
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] id = new byte[4];
            in.readFully(id);
            // The RIFF size is read and ignored, and the first four bytes are not checked; the
            // chunk walk below ends at data, not at this size.
            readIntLe(in);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                throw new IOException("Not a WAV file: " + path);
            }
            // Leaves only by returning at data, or through the EOFException that readFully throws
            // at end of file, which is an IOException and so gives the empty segment.
            while (true) {
                in.readFully(id);
                String chunkId = new String(id, "US-ASCII");
                long chunkSize = readIntLe(in) & 0xFFFFFFFFL;
                if ("fmt ".equals(chunkId)) {
                    readShortLe(in); // format tag
                    // Kept at least 1 so that PcmSegment.getDurationMillis never divides by zero.
                    channels = Math.max(1, readShortLe(in));
                    sampleRate = readIntLe(in);
                    // Eight bytes of the chunk (tag, channels, rate) were read; the rest, e.g. 8
                    // more for a 16-byte chunk, are skipped.
                    in.skipBytes((int) chunkSize - 8);
                } else if ("data".equals(chunkId)) {
                    // A size of 0 is left by a writer that was not closed: read up to the end.
                    byte[] data = readData(in, chunkSize);
                    return new PcmSegment(PcmConverter.toShortArray(data), sampleRate, channels);
                } else {
                    in.skipBytes((int) chunkSize);
                }
                // RIFF chunks are padded to an even length: a 7-byte chunk is followed by one pad
                // byte.
                if ((chunkSize & 1) != 0) {
                    in.skipBytes(1);
                }
            }
        } catch (IOException e) {
            Timber.i(e, "Waveform loader => can't read %s", path);
        }
        return new PcmSegment(new short[0], sampleRate, channels);
    }

    private static byte[] readData(DataInputStream in, long size) throws IOException {
        // A cut-off file gives only the bytes present: a declared size of 1000 with 600 bytes left
        // returns 600 bytes.
        if (size > 0) {
            byte[] data = new byte[(int) size];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read == data.length ? data : Arrays.copyOf(data, read);
        }
        // With no known size, bytes are copied in 8 KB blocks until the end of the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int readIntLe(DataInputStream in) throws IOException {
        // Reversing the big-endian read gives WAV's little-endian value, e.g. bytes 44 AC 00 00
        // give 44100.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLe(DataInputStream in) throws IOException {
        // The result is sign-extended, so a value above 32767 comes back negative.
        return Short.reverseBytes(in.readShort());
    }
}

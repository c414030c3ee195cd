package com.telteren.myk.audio.wav;

import java.io.IOException;

/**
 * Sink for PCM bytes that ends up as a WAV file at {@link #getPath()}.
 */
public interface WavWriter {

    void open() throws IOException;

    void write(byte[] data) throws IOException;

    /**
     * Completes the header with the final sizes and closes the file.
     */
    void close() throws IOException;

    String getPath();
}

package com.torterex.media.loader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A source of stream chunks (e.g. datagrams) that a downloader reads into its segments.
 */
public interface IChunkReader {

    void open() throws IOException;

    void close() throws IOException;

    /**
     * Reads what is available into dst and returns how far dst's position moved; 0 when nothing
     * arrived.
     */
    int read(ByteBuffer dst) throws IOException;
}

package com.torterex.media.player;

import java.nio.ByteBuffer;

/**
 * Receives the raw transport stream bytes as they pass the demux.
 */
public interface IBufferListener {

    IBufferListener EMPTY = new IBufferListener() {
        @Override
        public void onBuffer(ByteBuffer buffer) {
        }
    };

    /**
     * The bytes between the buffer's position and limit; valid only during the call.
     */
    void onBuffer(ByteBuffer buffer);
}

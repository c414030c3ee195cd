package com.telteren.myk.audio.record;

/**
 * One block of 16-bit little-endian PCM bytes as read from the microphone.
 */
public class PcmChunk {

    private final byte[] data;

    public PcmChunk(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data;
    }
}

/*
 * Carries a chunk of audio bytes with its timestamp. The array reference is stored as passed, so
 * the sender and receivers share the same array.
 */
package com.telteren.myk.event;

public class AudioDataEvent {

    private final byte[] data;
    private final long timestamp;

    public AudioDataEvent(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

package com.torterex.media.util;

import java.nio.ByteBuffer;

/**
 * A pooled buffer with a fixed id. While it is filled, size() is the number of bytes written so far
 * (the buffer's position); readers work on the bytes between the buffer's position and limit.
 */
public class Segment {

    private final int mId;
    private final ByteBuffer mBuffer;
    private final int mMaxSize;

    /**
     * A segment that may be filled up to its buffer's capacity.
     */
    public Segment(int id, ByteBuffer buffer) {
        this(id, buffer, buffer.capacity());
    }

    /**
     * A segment that counts as full once maxSize bytes are written.
     */
    public Segment(int id, ByteBuffer buffer, int maxSize) {
        mId = id;
        mBuffer = buffer;
        mMaxSize = maxSize;
    }

    public int id() {
        return mId;
    }

    public ByteBuffer buffer() {
        return mBuffer;
    }

    public int size() {
        return mBuffer.position();
    }

    public boolean isFull() {
        return mBuffer.position() >= mMaxSize;
    }

    public void clear() {
        mBuffer.clear();
    }

    /**
     * Appends length bytes of src, starting at its absolute index offset. The position and limit of
     * src are left as they were.
     */
    public void put(ByteBuffer src, int offset, int length) {
        ByteBuffer range = src.duplicate();
        range.limit(offset + length);
        range.position(offset);
        mBuffer.put(range);
    }

    /**
     * A segment with the same id over a read-only view of the same bytes, with its own position and
     * limit.
     */
    public Segment asReadOnly() {
        return new Segment(mId, mBuffer.asReadOnlyBuffer(), mMaxSize);
    }
}

/*
 * Keeps a fixed set of direct ByteBuffer segments moving between two bounded queues, so a producer
 * and a consumer can reuse the same memory without new allocations. A producer blocks in takeEmpty
 * for a free segment, fills it and hands it over with putFilled. The consumer blocks in takeFilled
 * and, when done, returns the segment through putEmpty, which clears it first. The segment array
 * holds every buffer for the pool's lifetime and lets putEmpty(int) map an id back to its segment.
 * reset puts every segment back in the empty queue, and construction ends with it.
 */
package com.torterex.media.util;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ByteBufferPool {

    private static final String TAG = ByteBufferPool.class.getSimpleName();

    /**
     * With the defaults a pool holds 3 buffers of 32 * 1024 = 32768 bytes, which is 98304 bytes of
     * direct memory in all.
     */
    private static final int DEFAULT_BUFFER_SIZE = 32 * 1024;
    private static final int DEFAULT_BUFFER_COUNT = 3;

    /**
     * Both queues are sized to the buffer count, so each can hold every segment at once but no
     * more.
     */
    private final BlockingQueue<Segment> mEmptyBuffers;
    private final BlockingQueue<Segment> mFilledBuffers;
    private final Segment[] mSegmentPool;

    private ByteBufferPool(Builder byteBufferPoolBuilder) {

        mFilledBuffers = new ArrayBlockingQueue<Segment>(byteBufferPoolBuilder.mBufferCount);
        mEmptyBuffers = new ArrayBlockingQueue<Segment>(byteBufferPoolBuilder.mBufferCount);

        mSegmentPool = new Segment[byteBufferPoolBuilder.mBufferCount];

        // Allocate the buffers we will be keeping track of in the pool
        if (byteBufferPoolBuilder.mIsFixedSize) {
            for (int i = 0; i < mSegmentPool.length; i++) {
                mSegmentPool[i] = new Segment(i, ByteBuffer.allocateDirect(byteBufferPoolBuilder.mBufferSize));
            }
        } else {
            for (int i = 0; i < mSegmentPool.length; i++) {
                mSegmentPool[i] = new Segment(i, ByteBuffer.allocateDirect(byteBufferPoolBuilder.mBufferSize), byteBufferPoolBuilder.mBufferSize);
            }
        }
        // Every freshly allocated segment therefore starts cleared and can be taken from
        // takeEmpty.
        reset();
    }

    public Segment takeEmpty() throws InterruptedException {
        final Segment buf = mEmptyBuffers.take();
        return buf;
    }

    public void putEmpty(Segment buf) {
        buf.clear();
        mEmptyBuffers.offer(buf);
    }

    public void putEmpty(int bufferId) {
        // Ids outside 0 to capacity - 1 are ignored rather than rejected with an exception.
        if (bufferId >= 0 && bufferId < mSegmentPool.length) {
            putEmpty(mSegmentPool[bufferId]);
        }
    }

    public void reset() {
        mEmptyBuffers.clear();
        mFilledBuffers.clear();
        for (int i = 0; i < mSegmentPool.length; i++) {
            mSegmentPool[i].clear();
            mEmptyBuffers.offer(mSegmentPool[i]);
        }
    }

    public Segment takeFilled() throws InterruptedException {
        final Segment buf = mFilledBuffers.take();
        return buf;
    }

    /**
     * Returns false, without blocking, when the filled queue already holds as many segments as the
     * pool has.
     */
    public boolean putFilled(Segment buf) {
        return mFilledBuffers.offer(buf);
    }

    public int getFilledCount() {
        return mFilledBuffers.size();
    }

    public int getEmptyCount() {
        return mEmptyBuffers.size();
    }

    public Segment peekFilled() {
        // Returns the oldest filled segment without removing it, or null when none is waiting.
        return mFilledBuffers.isEmpty() ? null : mFilledBuffers.peek();
    }

    public Segment[] asReadOnlyBuffers() {
        // Builds a new array of read-only views, so callers never get the pool's own segment
        // array.
        Segment[] localBuffers = new Segment[mSegmentPool.length];
        for (int i = 0; i < localBuffers.length; i++) {
            localBuffers[i] = mSegmentPool[i].asReadOnly();
        }
        return localBuffers;
    }

    public int getBufferSize() {
        return mSegmentPool[0].buffer().capacity();
    }

    public int getCapacity() {
        return mSegmentPool.length;
    }

    public static class Builder {

        private int mBufferSize = DEFAULT_BUFFER_SIZE;
        private int mBufferCount = DEFAULT_BUFFER_COUNT;
        private boolean mIsFixedSize;

        public Builder() {
        }

        public Builder setBufferSize(int bufferSize) {
            mBufferSize = bufferSize;
            mIsFixedSize = true;
            return this;
        }

        public Builder setBufferCount(int bufferCount) {
            mBufferCount = bufferCount;
            return this;
        }

        public ByteBufferPool build() {
            return new ByteBufferPool(this);
        }

    }
}

package com.torterex.media.util;

import com.torterex.media.loader.ISampleProducer;

import java.io.IOException;

/**
 * Programmatic view to a partial, or complete, video sample held in a buffer.
 */
public abstract class CopyDescriptor {

    private final int mBufferId;

    public CopyDescriptor(int bufferId) {
        mBufferId = bufferId;
    }

    public abstract long getPositionUs();

    public abstract boolean isLastTsPacket();

    public abstract boolean isEndOfFrame();

    public abstract boolean isStartIndicator();

    /**
     * Index of the pool buffer that holds this sample.
     */
    public int getBufferId() { return mBufferId; }

    /**
     * @return byte offset of ES payload start
     */
    public abstract int getEsStartOffset();

    /**
     *
     * @return byte size of ES payload
     */
    public abstract int getEsSize();

    // Updates a partial sample from the producer's current chunk
    public abstract Segment updatePartialSampleFromChunk(ISampleProducer sampleLoader, Segment segment, Segment localCopy, long timeoutMs, boolean showErrorOnTimeout) throws IOException, InterruptedException;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("bufid/esoffset/essize, ").append(mBufferId).append(",").append(getEsStartOffset()).append(",").append(getEsSize());
        return sb.toString();
    }

    /**
     * Standard method implemented by producers/consumers to release a CopyDescriptor. The consumer should call
     * release for each descriptor received. Derived classes that track the underlying buffers override this to
     * give them back, e.g. through an {@link IBufferReleaser}.
     */
    public void release() {
        // NOP .. derived classes should override with buffer recovery code
    }

    /**
     * The base class returns false. RefCountedBufferDescriptor overrides it to return true.
     */
    public boolean isReleasePill() {
        return false;
    }
}

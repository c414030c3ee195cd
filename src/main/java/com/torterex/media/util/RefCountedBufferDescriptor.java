/*
 * A descriptor that carries no sample data and instead counts releases, handing itself to an
 * IBufferReleaser once the count reaches zero. Its sample accessors report zero, false or null,
 * and isReleasePill reports true.
 */
package com.torterex.media.util;

import com.torterex.media.loader.ISampleProducer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class RefCountedBufferDescriptor extends CopyDescriptor {
    @SuppressWarnings("unused")
    private static final String TAG = RefCountedBufferDescriptor.class.getSimpleName();

    /**
     * Atomic, so concurrent release calls each decrement once and only one of them sees the count
     * reach zero.
     */
    private final AtomicInteger mRefCount = new AtomicInteger();
    private final int mInitialCount;
    private final IBufferReleaser<RefCountedBufferDescriptor> mBufferReleaser;

    public RefCountedBufferDescriptor(int bufferId, int initialCount, IBufferReleaser<RefCountedBufferDescriptor> bufferReleaser) {
        super(bufferId);
        mInitialCount = initialCount;
        mBufferReleaser = bufferReleaser;
        reset();
    }

    /**
     * Must be called before the descriptor is reused, because invoking the releaser does not
     * restore the count.
     */
    public void reset() {
        mRefCount.set(mInitialCount);
    }

    @Override
    public boolean isReleasePill() {
        return true;
    }

    @Override
    public void release() {
        // With initialCount 2, the first release leaves 1 and the second reaches 0 and calls the
        // releaser. A third goes to -1 without calling it again.
        if (mRefCount.decrementAndGet() == 0) {
            mBufferReleaser.release(this);
        }
    }

    @Override
    public long getPositionUs() {
        return 0;
    }

    @Override
    public boolean isLastTsPacket() {
        return false;
    }

    @Override
    public boolean isEndOfFrame() {
        return false;
    }

    @Override
    public boolean isStartIndicator() {
        return false;
    }

    @Override
    public int getEsStartOffset() {
        return 0;
    }

    @Override
    public int getEsSize() {
        return 0;
    }

    @Override
    public Segment updatePartialSampleFromChunk(ISampleProducer sampleLoader, Segment segment, Segment localCopy, long timeoutMs, boolean showErrorOnTimeout) throws IOException, InterruptedException {
        return null;
    }

}

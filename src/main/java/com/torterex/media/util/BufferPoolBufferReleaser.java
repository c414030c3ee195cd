package com.torterex.media.util;

/**
 * Returns a segment to the empty queue of its pool once its release pill has been released by
 * every demux filter, and rearms the pill for the segment's next round.
 */
public class BufferPoolBufferReleaser implements IBufferReleaser<RefCountedBufferDescriptor> {

    private final ByteBufferPool mBufferPool;

    public BufferPoolBufferReleaser(ByteBufferPool bufferPool) {
        mBufferPool = bufferPool;
    }

    @Override
    public void release(RefCountedBufferDescriptor descriptor) {
        // Rearmed before the segment can be filled again, so its next pill counts from the start.
        descriptor.reset();
        mBufferPool.putEmpty(descriptor.getBufferId());
    }
}

/*
 * Forwards whole spans of raw TS bytes to a buffer listener without parsing them. Its PID of -2
 * puts it in BaseDemux's match-all list, so it is called once per parseTs span with a null
 * descriptor. It releases the segment as soon as the demuxer finishes with it.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.player.IBufferListener;
import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PassThroughDemuxFilter implements IDemuxFilter {
    public static final String TAG = PassThroughDemuxFilter.class.getSimpleName();

    private final ByteBuffer[] mClientBuffers;
    private final RefCountedBufferDescriptor[] mReleasePills;
    private IBufferListener mBufferListener = IBufferListener.EMPTY;

    public PassThroughDemuxFilter(Segment[] buffers, RefCountedBufferDescriptor[] releasePills, IBufferListener bufferListener) {
        Log.d(TAG, "ctor");
        // Read-only views share each segment's bytes but keep their own position and limit, so
        // changing them here leaves the demuxer's buffer alone.
        this.mClientBuffers = new ByteBuffer[buffers.length];
        for (int i = 0; i < mClientBuffers.length; i++) {
            mClientBuffers[i] = buffers[i].buffer().asReadOnlyBuffer();
        }
        this.mReleasePills = releasePills;
        this.mBufferListener = bufferListener;
    }

    @Override
    public int getPid() {
        // matches every TS packet
        return -2;
    }

    @Override
    public void onTsBuffer(int segmentId, int offset, int length, MutableCopyDescriptor copyDescriptor) throws InterruptedException, IOException {
        if (segmentId >= mClientBuffers.length) {
            Log.w(TAG, "invalid bufferId," + segmentId);
            return;
        }
        ByteBuffer buffer = mClientBuffers[segmentId];
        // The limit is set before the position so the position never ends up past the limit.
        buffer.limit(offset + length).position(offset);

        mBufferListener.onBuffer(buffer);
    }

    @Override
    public void onTsBufferFinished(int segmentId) throws InterruptedException {
        // Released right away, since this filter keeps nothing from the segment in a queue.
        mReleasePills[segmentId].release();
    }

    @Override
    public void processSample() throws InterruptedException {

    }
}

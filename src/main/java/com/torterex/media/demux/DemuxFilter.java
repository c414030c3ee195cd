/*
 * Turns the packets of one PID into queued copy descriptors and feeds them to a sample extractor.
 * onTsBuffer parses the TS and PES headers inside the segment buffer, fills in the descriptor and
 * enqueues it. onTsBufferFinished then enqueues that segment's release pill behind those
 * descriptors. processSample drains the queue in FIFO order, so a segment's pill is released only
 * after the descriptors queued ahead of it.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.container.ts.PesHeader;
import com.torterex.media.container.ts.PesParser;
import com.torterex.media.container.ts.TsHeader;
import com.torterex.media.container.ts.TsParser;
import com.torterex.media.loader.ISampleExtractor;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class DemuxFilter implements IDemuxFilter {
    public static final String TAG = DemuxFilter.class.getSimpleName();

    private static final int PES_HEADER_FIELD_OFFSET_PTS_FLAG = 7;

    private final ISampleExtractor mSampleExtractor;
    private final int mPid;
    private final Segment[] mBuffers;
    private final RefCountedBufferDescriptor[] mReleasePills;
    private int mContinuityCounter = -1;
    /**
     * Bounded to 300 entries, so put blocks the demuxer while the consumer falls behind.
     */
    private final BlockingQueue<CopyDescriptor> mCopyQueue = new ArrayBlockingQueue<CopyDescriptor>(300);

    private final TsHeader mTsHeader = new TsHeader();
    private final PesHeader mPesHeader = new PesHeader();

    public DemuxFilter(int pid, ISampleExtractor extractor, Segment[] buffers, RefCountedBufferDescriptor[] releasePills) {
        mPid = pid;
        mSampleExtractor = extractor;
        mBuffers = buffers;
        mReleasePills = releasePills;
    }

    @Override
    public int getPid() {
        return mPid;
    }

    @Override
    public void onTsBuffer(int segmentId, int offset, int length, MutableCopyDescriptor copyDescriptor) throws InterruptedException, IOException {
        parseTs(segmentId, offset, length, copyDescriptor);
    }

    /**
     * The pill is queued rather than released at once, so the segment stays alive until the
     * earlier descriptors that point into it are taken off the queue.
     */
    @Override
    public void onTsBufferFinished(int segmentId) throws InterruptedException {
        mCopyQueue.put(mReleasePills[segmentId]);
    }

    /**
     * Release pills at the head of the queue are released first. Then descriptors are polled with
     * a 5 ms wait each and written until the extractor returns true, nothing arrives within 5 ms,
     * or a release pill is reached, which is released and ends the call.
     */
    @Override
    public void processSample() throws InterruptedException {
        CopyDescriptor head = mCopyQueue.peek();
        while (head != null && head.isReleasePill()) {
            mCopyQueue.take().release();
            head = mCopyQueue.peek();
        }

        boolean done = false;
        while (!done) {
            CopyDescriptor d = mCopyQueue.poll(5, TimeUnit.MILLISECONDS);
            if (d == null) {
                break;
            }

            if (d.isReleasePill()) {
                d.release();
                break;
            }

            done = mSampleExtractor.write(d);
        }
    }

    /**
     * Tracks the 4-bit continuity counter, which wraps from 15 to 0. The first value is always
     * accepted. For example, after 15 the expected value is 0; if 3 arrives instead, 3 is stored
     * and false is returned, so the next packet is checked against 4.
     */
    public boolean checkContinuityCounter(final int continuityCounter) {
        if (mContinuityCounter != -1) {
            mContinuityCounter++;
            if (mContinuityCounter > 0xF) {
                mContinuityCounter = 0;
            }
            if (mContinuityCounter != continuityCounter) {
                mContinuityCounter = continuityCounter;
                return false;
            }
        }
        mContinuityCounter = continuityCounter;
        return true;
    }

    private void parseTs(int segmentId, int offset, int length, MutableCopyDescriptor copyDescriptor) throws IOException, InterruptedException {
        try {
            ByteBuffer buffer = mBuffers[segmentId].buffer();
            buffer.limit(offset + length);
            buffer.position(offset);

            TsParser.parseHeader(buffer, mTsHeader);

            if (mTsHeader.hasPes) {
                PesParser.parseHeader(buffer, mTsHeader.pesSize, mTsHeader.startIndicator, mPesHeader);
                // The PTS counts 90 kHz ticks, so 90000 ticks gives 1,000,000 microseconds.
                long ptsUs = mPesHeader.pts * 1000L / 90L;

                copyDescriptor
                        .setStartIndicator(mTsHeader.startIndicator)
                        .setPosition(ptsUs)
                        .setEsStartOffset(mPesHeader.esStart)
                        .setEsSize(mPesHeader.esSize);

                // Only packets with a PES header are queued; the descriptor of any other packet is
                // dropped.
                mCopyQueue.put(copyDescriptor);
            }

            if (length > 0 && length < 188) {
                Log.w(TAG, "malformed last packet segid/pos/rem, " + segmentId + "," + buffer.position() + "," + buffer.remaining());
                buffer.position(buffer.limit());
            }
        } catch (RuntimeException | PesParser.ParseException | TsParser.ParseException e) {
            // Parse and runtime failures are thrown as IOException, which makes BaseDemux stop
            // parsing the segment.
            throw new IOException(e);
        }
    }

}

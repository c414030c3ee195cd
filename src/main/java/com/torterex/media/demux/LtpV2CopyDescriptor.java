/*
 * Builds samples from ES payloads. A sample opens on a PES start packet and closes when a packet
 * is both end-of-frame and the last of its parseTs span, instead of waiting for the next start
 * packet.
 */
package com.torterex.media.demux;

import com.torterex.media.loader.ISampleProducer;
import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;

class LtpV2CopyDescriptor extends MutableCopyDescriptor {
    private static final String TAG = LtpV2CopyDescriptor.class.getSimpleName();


    LtpV2CopyDescriptor(int segmentId) {
        super(segmentId);
    }

    @Override
    public Segment updatePartialSampleFromChunk(ISampleProducer sampleProcessor, Segment chunkSegment, Segment partialSampleSegment, long positionUs, boolean hasByteOffset) throws IOException, InterruptedException {
        boolean hasPartial = (partialSampleSegment.buffer().position() > 0);
        boolean startIndicator;
        // With a byte offset, a start packet whose PTS equals positionUs counts as a continuation,
        // not a new frame.
        if (hasByteOffset) {
            startIndicator = isStartIndicator() && (positionUs != this.getPositionUs());
        } else {
            startIndicator = isStartIndicator();
        }
        // End-of-frame comes from the truncate argument of parseTs, and lastTsPacket is set when
        // that span's remaining bytes reach zero.
        boolean endOfFrame = isEndOfFrame();
        boolean lastTsPacket = isLastTsPacket();

        if (startIndicator) {
            // A frame that fits in one TS packet is committed here as well.
            sampleProcessor.initializeSample(partialSampleSegment.id(), this);

            partialSampleSegment.put(chunkSegment.buffer(), this.getEsStartOffset(), this.getEsSize());
            if (endOfFrame && lastTsPacket) {
                partialSampleSegment = commitSample(sampleProcessor, partialSampleSegment);
            }
        } else if (endOfFrame && lastTsPacket) {
            // The bytes are added and the sample is finalized even when no sample was open.
            partialSampleSegment.put(chunkSegment.buffer(), this.getEsStartOffset(), this.getEsSize());

            partialSampleSegment = commitSample(sampleProcessor, partialSampleSegment);
        } else if (hasPartial) {
            partialSampleSegment.put(chunkSegment.buffer(), this.getEsStartOffset(), this.getEsSize());
        }

        return partialSampleSegment;
    }

    /**
     * A rejected sample keeps its buffer, so later packets keep adding to it.
     */
    private Segment commitSample(ISampleProducer sampleProcessor, Segment partialSampleSegment) throws IOException, InterruptedException {
        boolean commit = sampleProcessor.finalizeSample(partialSampleSegment);
        return commit ? sampleProcessor.getEmptySampleBuffer() : partialSampleSegment;
    }
}

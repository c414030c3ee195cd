/*
 * Builds samples from ES payloads, with the PES start indicator as the only frame boundary. Each
 * start packet finishes the sample in progress and opens a new one, and each other packet adds its
 * bytes to the open sample.
 */
package com.torterex.media.demux;

import com.torterex.media.loader.ISampleProducer;
import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;

class LegacyCopyDescriptor extends MutableCopyDescriptor {
    private static final String TAG = LegacyCopyDescriptor.class.getSimpleName();

    LegacyCopyDescriptor(int segmentId) {
        super(segmentId);
    }

    @Override
    public Segment updatePartialSampleFromChunk(ISampleProducer sampleProcessor, Segment chunkSegment, Segment partialSampleSegment, long positionUs, boolean hasByteOffset) throws IOException, InterruptedException {
        // A write position of zero means no sample has been started in this buffer yet.
        boolean hasPartial = partialSampleSegment.buffer().position() > 0;

        if (this.isStartIndicator()) {
            // If finalizeSample accepts the sample, a fresh empty buffer is used; otherwise the
            // same buffer keeps being filled.
            partialSampleSegment = commitSample(sampleProcessor, partialSampleSegment);
            sampleProcessor.initializeSample(partialSampleSegment.id(), this);

            partialSampleSegment.put(chunkSegment.buffer(), this.getEsStartOffset(), this.getEsSize());
        } else if (hasPartial) {
            // Continuation packets that arrive before any start packet are dropped.
            partialSampleSegment.put(chunkSegment.buffer(), this.getEsStartOffset(), this.getEsSize());
        }

        return partialSampleSegment;
    }

    private Segment commitSample(ISampleProducer sampleProcessor, Segment partialSampleSegment) throws IOException, InterruptedException {
        boolean commit = sampleProcessor.finalizeSample(partialSampleSegment);
        return commit ? sampleProcessor.getEmptySampleBuffer() : partialSampleSegment;
    }
}

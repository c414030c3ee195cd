/*
 * Demultiplexes raw transport stream chunks. Each segment's remaining bytes are passed whole to
 * BaseDemux parsing with the legacy copy descriptor provider and no frame or GOP boundary flags.
 */
package com.torterex.media.container.ts;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.demux.LegacyCopyDescriptorProvider;
import com.torterex.media.util.Segment;

import java.io.IOException;

public class TsChunkDemux extends BaseDemux
{
    public TsChunkDemux(IDemuxFilter[] filtersIn)
    {
        super(filtersIn);
        setCopyDescriptorProvider(new LegacyCopyDescriptorProvider());
    }

    @Override
    protected void parse(Segment segment) throws IOException, InterruptedException
    {
        parseTs(segment, segment.buffer().remaining(), false, false);
    }
}

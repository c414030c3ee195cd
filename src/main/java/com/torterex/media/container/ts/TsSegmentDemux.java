/*
 * Package-private demultiplexer that treats each segment's remaining bytes as plain transport
 * stream. It uses the legacy copy descriptor provider and never signals end of frame or end of
 * GOP.
 */
package com.torterex.media.container.ts;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.DemuxFilter;
import com.torterex.media.demux.LegacyCopyDescriptorProvider;
import com.torterex.media.util.Segment;

import java.io.IOException;

@Deprecated
class TsSegmentDemux extends BaseDemux
{
    TsSegmentDemux(DemuxFilter[] filtersIn)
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

package com.torterex.media.demux;

import com.torterex.media.util.Segment;

/**
 * Splits a downloaded segment into transport packets and hands them to its filters.
 */
public interface IDemux {

    void process(Segment segment);
}

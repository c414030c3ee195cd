package com.google.android.exoplayer.demo.player;

/**
 * The sample table of an MP4 video track, as far as frame extraction needs it: the presentation
 * time of each sample, in decode order.
 */
public class Mp4TrackSampleTable {

    public final long[] timestampsUs;

    Mp4TrackSampleTable(long[] timestampsUs) {
        this.timestampsUs = timestampsUs;
    }
}

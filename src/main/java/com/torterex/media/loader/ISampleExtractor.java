package com.torterex.media.loader;

import com.torterex.media.util.CopyDescriptor;

/**
 * Takes the demuxed pieces of a track (copy descriptors into the download segments) and builds
 * whole samples from them.
 */
public interface ISampleExtractor {

    /**
     * Returns true when the writer should stop handing over descriptors for now.
     */
    boolean write(CopyDescriptor descriptor);

    int getSampleCount();

    int getSampleCapacity();

    long getEarliestPositionUs();

    long getLatestPositionUs();
}

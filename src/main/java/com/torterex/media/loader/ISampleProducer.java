package com.torterex.media.loader;

import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;

/**
 * Sample-building contract: take an empty buffer, set its metadata from a descriptor, then
 * finalize it for reading.
 */
public interface ISampleProducer {

  Segment getEmptySampleBuffer() throws InterruptedException;

  void initializeSample(int id, CopyDescriptor descriptor);

  boolean finalizeSample(Segment sample) throws IOException;

}

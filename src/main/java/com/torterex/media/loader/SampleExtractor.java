/*
 * Builds H.264 samples from chunks held in shared input segments and queues them in a pool of
 * output buffers for reading. write keeps one partial sample from the empty side and hands it, the
 * input segment and itself as the ISampleProducer to the CopyDescriptor. initializeSample records
 * a sample's position, and finalizeSample parses its stream metadata, queues it as filled and
 * makes it the buffered position. read copies the head filled sample into an ExoPlayer
 * SampleHolder and returns the buffer to the empty side. Per-sample metadata lives in an array
 * indexed by segment id.
 */
package com.torterex.media.loader;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.MimeTypes;
import com.torterex.media.container.h264.H264TrackParser;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class SampleExtractor implements ISampleExtractor, ISampleProducer
{
  public static final String TAG = SampleExtractor.class.getSimpleName();
  
  private final H264TrackParser mH264Parser = new H264TrackParser();

  private final Segment[] mInputBuffers;

  private final ByteBufferPool mOutputSamples;

  private final MediaFormatHolder mCurrentSampleFormat;
  /**
   * Indexed by Segment.id(), so every id from the pool must be below the output sample count.
   */
  private final SampleMetadata[] mSampleMetadata;

  private final boolean mIsMultipleVclSlicesEnabled;

  /**
   * Set by initializeSample and cleared by finalizeSample or on a write failure; a sample
   * finalized while it is false is discarded.
   */
  private boolean mIsSampleInitialized;
  /**
   * Time of the most recently queued sample, or -1 before any sample is queued.
   */
  private long mLastBufferedPositionUs = -1;
  private Segment mPartialSample;
  private long mPartialSamplePositionUs = -1;

  SampleExtractor(Segment[] inputBuffers, int outputSampleCount, boolean multipleVclSlices,
      ByteBufferPool outputSamples) 
  {
    mInputBuffers = inputBuffers;
    mOutputSamples = outputSamples;
    mSampleMetadata = new SampleMetadata[outputSampleCount];
    for (int i = 0; i < outputSampleCount; ++i)
    {
      mSampleMetadata[i] = new SampleMetadata();
    }
    mIsMultipleVclSlicesEnabled = multipleVclSlices;
    mCurrentSampleFormat = new MediaFormatHolder();
  }
  
  public void prepare() {
    mLastBufferedPositionUs = -1;   
  }
  
  public MediaFormat getTrackFormat(int track) 
  {

    // The format comes only from the head sample, and only when it is a sync frame; otherwise null
    // is returned.
    if (mOutputSamples.getFilledCount() == 0) return null;

    SampleMetadata sampleMetadata = mSampleMetadata[mOutputSamples.peekFilled().id()];

    if (!sampleMetadata.isSyncFrame()) {
      
      return null;
    }
    
    // The return value is ignored: when the sizes are zero the holder keeps its earlier format.
    updateFormat(sampleMetadata.isSyncFrame(), 
        sampleMetadata.getWidth(), 
        sampleMetadata.getHeight(), 
        mCurrentSampleFormat);
    
    return mCurrentSampleFormat.format;
  }

  @Override
  public boolean write(CopyDescriptor descriptor) 
  {
    try 
    {
      Segment segment = mInputBuffers[descriptor.getBufferId()];
      
      if (mPartialSample == null) {
        mPartialSample = mOutputSamples.takeEmpty();
      }

      // The descriptor returns the partial sample to keep for the next chunk.
      mPartialSample = descriptor.updatePartialSampleFromChunk(
              this, segment, mPartialSample, mPartialSamplePositionUs,
              mIsMultipleVclSlicesEnabled);
    } 
    catch (final InterruptedException e) {
      // Restores the interrupt flag. Other exceptions discard the partial sample and are dropped.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // On failure the buffer is emptied but kept for reuse, and the flag is cleared so the
      // incomplete sample is never queued.
      if (mPartialSample != null) {
        mSampleMetadata[mPartialSample.id()].reset();
        mPartialSample.clear();
      }
      mIsSampleInitialized = false;
    }
    
    // completed samples are reported through the output pool, not through this result
    return false;
  }

  @Override
  public int getSampleCount()
  {
    return mOutputSamples.getFilledCount();
  }

  @Override
  public int getSampleCapacity()
  {
    return mOutputSamples.getCapacity();
  }

  @Override
  public long getEarliestPositionUs()
  {
    // the time range begins where the next available frame begins
    return peekTimeUs();
  }

  @Override
  public long getLatestPositionUs()
  {
    return getBufferedPositionUs();
  }

  /**
   * There is only one track, at index 0.
   */
  public int getSampleTrackIndex() {
    return 0;
  }

  public int getTrackCount() {
    return 1;
  }

  public int read(SampleHolder sampleHolder)
  {
    Segment sampleBuffer = null;
    try
    {
      if (mOutputSamples.getFilledCount() == 0)
        return SampleSource.NOTHING_READ;

      sampleBuffer = mOutputSamples.takeFilled();

      if (sampleHolder != null) {
        SampleMetadata metadata = mSampleMetadata[sampleBuffer.id()];

        if (sampleHolder.data != null) {
          // Copies the remaining bytes of the segment, which start at 0 because finalizeSample
          // rewinds it; the holder's buffer needs room for limit() bytes.
          sampleHolder.data.put(sampleBuffer.buffer());
          sampleHolder.size = sampleBuffer.buffer().limit();
        } else {
          sampleHolder.size = 0;
        }
        sampleHolder.timeUs = metadata.getPositionUs();
        sampleHolder.flags = metadata.getFlags();
      } 
      else
      {
        // The taken sample is still released in finally, so it is dropped.
        return SampleSource.NOTHING_READ;
      }
    } 
    catch (final InterruptedException e)
    {
      Thread.currentThread().interrupt();
      // An interrupted take leaves size at 0, so NOTHING_READ is returned.
      sampleHolder.size = 0;
    }
    finally
    {
      // Returns the buffer and resets its metadata on every path that took a sample.
      if (sampleBuffer != null) {
        releaseSample(sampleBuffer);
      }
    }
    // A consumed zero-length sample is also reported as NOTHING_READ.
    return sampleHolder.size > 0 ? SampleSource.SAMPLE_READ : SampleSource.NOTHING_READ;
  }
  
  public long peekTimeUs() {
    Segment sample = mOutputSamples.peekFilled();
    
    if (sample == null) {
      // -1 signals an empty queue to PreviewSampleSource.
      return -1;
    }
    
    long timeUs = mSampleMetadata[sample.id()].getPositionUs(); 
    return timeUs;
  }

  public long getBufferedPositionUs()
  {
    return mLastBufferedPositionUs;
  }


  @Override
  public Segment getEmptySampleBuffer() throws InterruptedException {
    return mOutputSamples.takeEmpty();
  }
  
  @Override
  public void initializeSample(int id, CopyDescriptor descriptor) {
    mSampleMetadata[id].updatePosition(descriptor);
    mPartialSamplePositionUs = descriptor.getPositionUs();
    mIsSampleInitialized = true;
  }

  @Override
  public boolean finalizeSample(Segment sample) throws IOException {
    boolean result = false;
    if (!mIsSampleInitialized) {
      // Clearing drops the data of a sample that was never initialized, and false is returned.
      sample.clear();
    } else {
      result = true;
      ByteBuffer buffer = sample.buffer();
      ((Buffer) buffer).flip();
      SampleMetadata metadata = mSampleMetadata[sample.id()];
      try {
        // Parse errors from a truncated payload are rethrown as IOException.
        metadata.updateEsMetadata(buffer, mH264Parser);
      } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
        throw new IOException(e);
      }
      ((Buffer) buffer).position(0);
      mOutputSamples.putFilled(sample);

      // adjust the buffered position
      mLastBufferedPositionUs = metadata.getPositionUs();

      mIsSampleInitialized = false;
    }
    // return true if a sample was queued for reading
    return result;
  }

  private void releaseSample(Segment sample) {
    // Metadata is reset before the buffer is reused, so a recycled id starts clean.
    mSampleMetadata[sample.id()].reset();
    mOutputSamples.putEmpty(sample);
  }

  private static boolean updateFormat(boolean isSyncFrame, int width, int height,
      MediaFormatHolder holder)
  {
    boolean updated = false;
    // Non-sync frames and zero sizes leave the holder unchanged; for example, going from 1280x720
    // to 1920x1080 creates a new format, while a repeat of 1280x720 does not.
    if (isSyncFrame && width != 0 && height != 0) {
      if (holder.format == null || holder.format.width != width || holder.format.height != height)
      {
        holder.format = createVideoFormat(width, height);
        updated = true;
      }
    }
    return updated;
  }

  static MediaFormat createVideoFormat(int width, int height)
  {
    // An H.264 video format that sets only width and height, with every other field left as
    // NO_VALUE or null.
    return MediaFormat.createVideoFormat(null, MimeTypes.VIDEO_H264, MediaFormat.NO_VALUE,
        MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, width, height, null);
  }


}

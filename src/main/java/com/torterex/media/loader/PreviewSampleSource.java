/*
 * An ExoPlayer SampleSource for a single H.264 preview track. It wraps a SampleExtractor and
 * rewrites sample times onto a rebased timeline that starts at the enable position. Each readData
 * peeks the next sample time to detect jumps, emits FORMAT_READ when the resolution changes, and
 * otherwise reads a sample and advances the rebased time. The advance is normally the gap between
 * original times, but a fixed 16667 µs is used when too much is buffered or the gap is negative.
 */
package com.torterex.media.loader;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

public class PreviewSampleSource extends SampleExtractorSampleSourceBase 
  implements ISampleExtractor
{
  private static final String TAG = PreviewSampleSource.class.getSimpleName();

  /**
   * A gap larger than 2.5 s in either direction clears the last original time, so the next sample
   * does not move the rebased position.
   */
  private static final long DISCONTINUITY_THRESHOLD_US = 2500000;
  private static final MediaFormat DEFAULT_MEDIA_FORMAT = 
      SampleExtractor.createVideoFormat(0, 0);

  /**
   * -1 means unknown: after enable, after disable, or after a discontinuity.
   */
  private long mLastOriginalTimeUs = -1;
  private long mRebasedPositionUs  = -1;

  private MediaFormat mDownstreamMediaFormat;

  /**
   * Once more than this many microseconds are buffered, each sample advances by a fixed interval
   * instead of by its real gap.
   */
  private final long mBufferingThresholdUs;
  
  /**
   * The speedup log fires on the 101st speedup read, after which the counter is reset to 0.
   */
  private int mSpeedupCounter = 0;
  private static final int SPEEDUP_COUNTER_DEBUG_THRESHOLD = 100;
  private long mSpeedupTimestampMs = SystemClock.elapsedRealtime();

  public static class Builder {
    private final Segment[] mInputBuffers;
    private final int mOutputBufferCount;
    private final int mOutputBufferSize;
    private final long mBufferingThresholdUs;
    private boolean mIsMultipleVclSlicesEnabled = false;

    public Builder(Segment[] inputBuffers, int outputBufferCount, int outputBufferSize,
             long bufferingThresholdUs) {
      mInputBuffers = inputBuffers;
      mOutputBufferCount = outputBufferCount;
      mOutputBufferSize = outputBufferSize;
      mBufferingThresholdUs = bufferingThresholdUs;
    }

    public Builder setMultipleVclSlicesEnabled(boolean enabled) {
      mIsMultipleVclSlicesEnabled = enabled;
      return this;
    }

    public PreviewSampleSource build() {
      return new PreviewSampleSource(this);
    }

  }
  
  /**
   * SampleExtractor indexes its metadata by segment id, so the pool and the metadata array are
   * given the same count.
   */
  private PreviewSampleSource(Builder builder) {
    super(new SampleExtractor(builder.mInputBuffers, builder.mOutputBufferCount,
        builder.mIsMultipleVclSlicesEnabled, new ByteBufferPool.Builder()
        .setBufferSize(builder.mOutputBufferSize).setBufferCount(builder.mOutputBufferCount).build()));
    
    mBufferingThresholdUs = builder.mBufferingThresholdUs;
    // Starting at 0x0 makes the first sync frame with a real size count as a resolution change.
    mDownstreamMediaFormat = DEFAULT_MEDIA_FORMAT;
  }


  @Override
  public MediaFormat getFormat(int track) {
    return mDownstreamMediaFormat;
  }

  @Override
  public void enable(int track, long positionUs) {
    super.enable(track, positionUs);
    mDownstreamMediaFormat = DEFAULT_MEDIA_FORMAT;
    mLastOriginalTimeUs = -1;
    mRebasedPositionUs = positionUs;
  }

  @Override
  public void disable(int track) {
    super.disable(track);
    mLastOriginalTimeUs = -1;
    mRebasedPositionUs = -1;
  }

  @Override
  public int readData(int track, long positionUs, MediaFormatHolder formatHolder,
      SampleHolder sampleHolder) {
  
    // With no filled sample there is nothing to compare or deliver.
    long availableUs = mSampleExtractor.peekTimeUs();
    if (availableUs == -1 ) {
      return SampleSource.NOTHING_READ;
    }
    // Detect discontinuities
    if (mLastOriginalTimeUs != -1) {
      long since = availableUs - mLastOriginalTimeUs;
      if (since < -DISCONTINUITY_THRESHOLD_US || since > DISCONTINUITY_THRESHOLD_US) {
        Log.d(TAG, "DISCONTINUITY, peekOrig/lastOrig/since,"
          + availableUs + "," + mLastOriginalTimeUs + "," + since);
        // Example: last original 10,000,000 and peeked 13,000,000 give since = 3,000,000, which is
        // above 2,500,000; the next read sample then keeps the current rebased time.
        mLastOriginalTimeUs = -1;
      }
    }

    int trackIndex = mSampleExtractor.getSampleTrackIndex();
    int result;
    if (trackIndex == track) {
      MediaFormat mediaFormat = mSampleExtractor.getTrackFormat(0);
      // getTrackFormat is null unless the head sample is a sync frame. FORMAT_READ does not
      // consume the sample, so the next call delivers it once the sizes match.
      if (resolutionChanged(mediaFormat)) {
        formatHolder.format = mediaFormat;
        mDownstreamMediaFormat = mediaFormat;
        result = SampleSource.FORMAT_READ;
        Log.d(TAG, "FORMAT_READ," + mDownstreamMediaFormat.toString());
      } else {
        result = mSampleExtractor.read(sampleHolder);
        if (result == SampleSource.SAMPLE_READ) {
          // the rebased position only advances once a previous original time is known
          if (mLastOriginalTimeUs != -1) {
            // Example: originals 1,000,000 then 1,033,333 give an increment of 33,333.
            long incrementUs = sampleHolder.timeUs - mLastOriginalTimeUs;

            long bufamt = getBufferedAmountUs();
            // Example: a threshold of 500,000 with 800,000 buffered of 30 fps content advances
            // only 16,667 per frame, so frames are presented faster than real time until the
            // buffer drains.
            if (bufamt > mBufferingThresholdUs)
            {
              if (++mSpeedupCounter > SPEEDUP_COUNTER_DEBUG_THRESHOLD)
              {
                long now = SystemClock.elapsedRealtime();
                Log.d(TAG,"speedup"
                    + " bufamt/thresh/oldnext/newnext/speedupCount/speedupSinceMs,"
                    + bufamt + "," + mBufferingThresholdUs + ",16667,16667"
                    + "," + mSpeedupCounter + "," + (now - mSpeedupTimestampMs));
                mSpeedupCounter = 0;

                mSpeedupTimestampMs = now;
              }
              // advance by one 60 fps frame interval
              incrementUs = 16667;
            }

            // Keeps the rebased time increasing when original times step backwards by less than
            // the discontinuity threshold.
            if (incrementUs < 0)
            {
              Log.d(TAG,"forcing nextIncrementUs");
              incrementUs = 16667;
            }
            mRebasedPositionUs += incrementUs;
          }
          
          // The original time must be saved before timeUs is overwritten with the rebased value.
          mLastOriginalTimeUs = sampleHolder.timeUs;

          sampleHolder.timeUs = mRebasedPositionUs;
        }
      }
    } else if (trackIndex < 0) {
      Log.w(TAG, "END_OF_STREAM");
      
      result = SampleSource.END_OF_STREAM;
    } else {
      result = SampleSource.NOTHING_READ;
    }
    return result;
  }


  private boolean resolutionChanged(MediaFormat newFormat)
  {
    // A null format means the head is not a sync frame, which is treated as no change; only width
    // and height are compared.
    if (newFormat == null)
      return false;
    
    return (newFormat.width != mDownstreamMediaFormat.width
        || newFormat.height != mDownstreamMediaFormat.height);
  }

  @Override
  public long getBufferedPositionUs() {
    long position;
    long bufferedAmount = getBufferedAmountUs();
    // Example: a rebased position of 5,000,000 with 400,000 buffered reports 5,400,000.
    if (bufferedAmount < 0) {
      // if the buffer is empty return -1
      position = -1;
    } else {
      // report the re-based buffered amount relative to the current rebased position
      position = mRebasedPositionUs + bufferedAmount;
    }
    return position;
  }

  @Override
  public boolean write(CopyDescriptor descriptor)
  {
    return mSampleExtractor.write(descriptor);
  }

  @Override
  public int getSampleCount()
  {
    return mSampleExtractor.getSampleCount();
  }

  @Override
  public int getSampleCapacity()
  {
    return mSampleExtractor.getSampleCapacity();
  }

  @Override
  public long getEarliestPositionUs()
  {
    return mSampleExtractor.getEarliestPositionUs();
  }

  @Override
  public long getLatestPositionUs()
  {
    return mSampleExtractor.getLatestPositionUs();
  }

  /**
   * @return count of buffered microseconds from the downstream based
   * on the last read frame
   */
  private long getBufferedAmountUs()
  {
    long bufferedAmount;
    // Stays -1 after enable or a discontinuity until the next sample is read, so the buffered
    // position is reported as -1 in that window.
    if (mLastOriginalTimeUs == -1) {
      bufferedAmount = -1;
    } else {
      bufferedAmount = mSampleExtractor.getBufferedPositionUs() - mLastOriginalTimeUs;
    }
    return bufferedAmount;
  }

}

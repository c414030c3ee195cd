/*
 * Adapts a SampleExtractor to the ExoPlayer SampleSource interface and acts as its own
 * SampleSourceReader, so register hands back the same object. Preparation runs the extractor's
 * prepare only on the first call. The track count comes from the extractor, and buffering
 * continues while the extractor holds at least one sample. Enabling, disabling, seeking, error
 * checks and release do nothing here.
 */
package com.torterex.media.loader;

import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

abstract class SampleExtractorSampleSourceBase implements SampleSource, SampleSource.SampleSourceReader
{
    private static final String TAG = SampleExtractorSampleSourceBase.class.getSimpleName(); 
    protected final SampleExtractor mSampleExtractor;
        
    private boolean mIsPrepared;
    
    /**
     * The pool size argument is ignored, so this builds the same object as the single-argument
     * form.
     */
    public SampleExtractorSampleSourceBase(SampleExtractor sampleExtractor, @Deprecated int bufferSegmentPoolSize) 
    {
        this(sampleExtractor);
    }
    
    public SampleExtractorSampleSourceBase(SampleExtractor sampleExtractor) 
    {
        mSampleExtractor = sampleExtractor;
    }
    
    @Override
    public boolean prepare(long positionUs)
    {
        // The flag means the extractor is prepared on the first call only; every call reports
        // ready by returning true.
        if(!mIsPrepared)
        {
            mSampleExtractor.prepare();
            mIsPrepared = true;
        }
        
        return true;
        
    }

    @Override
    public SampleSourceReader register()
    {
        return this;
    }

    @Override
    public int getTrackCount()
    {
        return mSampleExtractor.getTrackCount();
    }

    @Override
    public void enable(int track, long positionUs)
    {
        // Nothing
    }

    @Override
    public void disable(int track)
    {
        // Nothing
    }

    @Override
    public boolean continueBuffering(int trackIndex, long positionUs)
    {
        // Track and position are ignored; for example, a sample count of 0 returns false and more
        // than 0 returns true.
        return (mSampleExtractor.getSampleCount() > 0);
    }

    @Override
    public void seekToUs(long positionUs)
    {
        // Nothing        
    }

    @Override
    public long getBufferedPositionUs()
    {
        // Returns -1 in place of a buffered position.
        return -1;
    }
    
    @Override
    public void maybeThrowError() throws IOException
    {
        // Nothing
    }
    
    @Override
    public void release()
    {
        // Nothing        
    }

    @Override
    public long readDiscontinuity(int track)
    {
        return NO_DISCONTINUITY;
    }
}

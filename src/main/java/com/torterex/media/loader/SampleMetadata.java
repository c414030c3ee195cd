/*
 * Holds metadata for one sample: a position copied from a CopyDescriptor, and a width, height and
 * sync flag taken from running an H264TrackParser over the sample data. Flags only accumulate
 * through OR, so callers use reset between samples.
 */
package com.torterex.media.loader;

import com.torterex.media.container.h264.H264TrackParser;
import com.torterex.media.util.CopyDescriptor;

import java.io.IOException;
import java.nio.ByteBuffer;

class SampleMetadata
{
    private static final String TAG = SampleMetadata.class.getSimpleName();
    
    public static final int SAMPLE_FLAG_SYNC = (1<<0);
    
    private static final int MIN_HEIGHT_UPDATE_THRESHOLD = 200;
    private long mPositionUs;
    private int mFlags;
    private int mWidth;
    private int mHeight;
   
    public SampleMetadata()
    {
    }
    
    /**
     * The position is left untouched; only the flags and the picture size are cleared.
     */
    public void reset()
    {
        mFlags = 0;
        mWidth = 0;
        mHeight = 0;        
    }
    
    public void updatePosition(CopyDescriptor copyDesc)
    {
        mPositionUs = copyDesc.getPositionUs();
    }
    
    public void updateEsMetadata(ByteBuffer data, H264TrackParser esParser) throws IOException
    {
        esParser.parse(data);
        mWidth = esParser.getWidth();
        mHeight = esParser.getHeight();

        // A sample carrying a large enough picture height is treated as a sync frame
        if(mHeight > MIN_HEIGHT_UPDATE_THRESHOLD)
        {           
            // For example, a parsed height of 240 sets flag value 1, while a height of 200 or less
            // leaves the flags as they were.
            mFlags |= SAMPLE_FLAG_SYNC ;
        }
    }
    
    
    public long getPositionUs()
    {
        return mPositionUs;
    }
    
    public int getFlags()
    {
        return mFlags;
    }
   
    public boolean isSyncFrame()
    {
        // True whenever bit 0 is set, which happens only in updateEsMetadata.
        return ((mFlags & SAMPLE_FLAG_SYNC) > 0);
    }
        
    public int getWidth()
    {
        return mWidth;
    }
    
    public int getHeight()
    {
        return mHeight;
    }
    
    @Override
    public String toString() 
    {        
        return TAG + "(" + mPositionUs + "," + mFlags + "," + mWidth + "," + mHeight + ")"; 
    }


}

package com.torterex.wsdk.domain.streaming.downloader;

import android.util.Log;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.util.Segment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

/**
 * Wraps around an IDownloader to write a copy to a file destination.
 *
 * @discussion Since the segment.buffers are pools, they are likely to be reused as others come.  To ensure that we
 * don't write out flipped bbs that we've already asResOnly, we asReadOnly then flip, then write.  Otherwise we see
 * a lot of broken frames.
 */
public class StreamToFileDownloader implements IDownloader
{
    private static final String TAG = StreamToFileDownloader.class.getSimpleName();

    private final IDownloader mDownloaderToDecorate;
    private final File mDestinationFile;

    private FileChannel mFileChannel;


    private long mAccumulatedSegmentSize;
    private long mStartTimeNanosec;

    private final long mFileSizeLimit;

    public StreamToFileDownloader(IDownloader chunkReader, File dest) {
        this(chunkReader, dest, Long.MAX_VALUE);
    }

    public StreamToFileDownloader(IDownloader chunkReader, File dest, long fileSizeLimit) {
        mDownloaderToDecorate = chunkReader;
        mDestinationFile = dest;
        mFileSizeLimit = fileSizeLimit;
    }

    @Override
    public void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException
    {
        mDownloaderToDecorate.fill(segment);
        // Every segment is counted here, including those not written to the file.
        mAccumulatedSegmentSize += segment.size();

        if (mFileChannel != null)
        {


            // The total includes this segment, so the file never grows past the limit. The segment
            // that would reach the limit is skipped, along with all later ones.
            if (mAccumulatedSegmentSize < mFileSizeLimit)
            {
                // flip on the duplicate writes bytes 0..position and leaves the shared segment
                // buffer's position and limit unchanged.
                ByteBuffer bb = segment.buffer().asReadOnlyBuffer();  // we need to asread only since we will flip.
                bb.flip();
                mFileChannel.write(bb);
            }
        }
    }

    @Override public void start()
    {
        try
        {
            // false truncates any existing file. If opening fails, fill only counts bytes and
            // writes nothing.
            mFileChannel = new FileOutputStream(mDestinationFile, false).getChannel();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // The file is opened before the wrapped downloader starts.
        mDownloaderToDecorate.start();
        mStartTimeNanosec = getNanoTime();
    }

    @Override public void stop()
    {
        mDownloaderToDecorate.stop();
        try
        {
            if (mFileChannel != null)
            {
                mFileChannel.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        long elapsedTimeNanoSec = getNanoTime() - mStartTimeNanosec;

        double avgbr = getAverageBitrate(elapsedTimeNanoSec);
        Log.d(TAG, "avg bitrate: "+avgbr+" bytes/sec, accBytes: "+mAccumulatedSegmentSize+", elapsedTimeNanosec: "+elapsedTimeNanoSec);

    }

    /*package*/ double getAverageBitrate(long elapsedTimeNanoSec)
    {
        // Seconds keep their fractional part. For example, 2.9e9 ns becomes 2.9 s, so 1000 bytes
        // reports about 345 bytes/sec.
        double seconds = elapsedTimeNanoSec / (double) TimeUnit.SECONDS.toNanos(1);
        // floating point division so that runs shorter than one second don't throw
        return ((double) mAccumulatedSegmentSize) / seconds;
    }

    /*package*/ long getNanoTime()
    {
        return System.nanoTime();
    }

}

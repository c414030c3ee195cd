package com.torterex.wsdk.domain.streaming.downloader;

import android.util.Log;

import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.util.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads a file from the filesystem via chunked segment readouts. Analogous to a NetworkDatagramReader, except that it loads data from disk, and for video
 * data only.  This is used for reading from a video file and sending it out as a LTP stream
 *
 */
public class FileStreamDownloader extends BaseDownloader {

    /**
     * Reads a file in fixed-size chunks into segments. Each chunk fills a slot of exactly
     * mMaxDatagramSize bytes, the same slot size NetworkDatagramReader uses.
     */
    private static final String TAG = FileStreamDownloader.class.getSimpleName();
    private final File mFileSource;

    private FileChannel mFileChannel;
    private final int mMaxDatagramSize;

    /**
     * Creates a file stream downloader.
     *
     * @param sourceFile The src loc of the file, presumably a video.
     * @param maxReadSize The byte blob size we want to load per fileload.
     */
    public FileStreamDownloader(File sourceFile, int maxReadSize) {
        mFileSource = sourceFile;
        mMaxDatagramSize = maxReadSize;
    }

    @Override
    public void start() {
        super.start();
        try {
            // If the file cannot be opened, the error is only printed and mFileChannel stays null.
            mFileChannel = new FileInputStream(mFileSource).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            if (mFileChannel != null)
            {
                mFileChannel.close();
                mFileChannel = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException {

        if (mFileChannel == null) {
            throw new FileNotFoundException("File channel is not open: " + mFileSource);
        }

        // The loop ends when the thread is interrupted, when the segment is full, or when a load
        // returns 0 after the segment already holds data.
        Thread thread = Thread.currentThread();
        while (!thread.isInterrupted() && segment != null) {

            ByteBuffer bb = segment.buffer();
            if (segment.size() >= bb.capacity()) {
                break;
            }

            int bytesLoaded = loadToSegmentBuffer(bb);
            Log.d(TAG, "bytesLoaded: "+bytesLoaded+", id: "+segment.id()+", segment size: "+segment.size()
                    +", bufcap: "+bb.capacity());
            if (bytesLoaded == 0 && segment.size() > 0) { // we've loaded whatever contiguous data has come in, now we wait for incoming data to complete an integral packet.
                break;
            }

        }

    }

    /**
     * Loads a blob of data into the segment from the file descriptor, assuming the segment has compatible size. We limit the read to
     * mMaxDatagramSize (to avoid unnecessary copying between the filecache and program memory).
     *
     * @param destBuffer A reference to the segment's bytebuffer.
     * @return The number of bytes accumulated in the segment.
     */
    private int loadToSegmentBuffer(ByteBuffer destBuffer) {

        boolean eof = false; // set when the file read reports end of file.
        int bytesRead = 0;
        int curPos = destBuffer.position();
        int originalLimit = destBuffer.limit();
        try {
            // This caps one read at one datagram-sized chunk. For example, position 3000 with max
            // 1500 gives limit 4500.
            int limitToSet = curPos + mMaxDatagramSize; // go in datagram chunks
            destBuffer.limit(limitToSet);
            eof = mFileChannel.read(destBuffer) < 0; // ensures there is input from file
            destBuffer.limit(originalLimit);
        } catch (IOException e) {
            e.printStackTrace();
        } finally { // ensure destBuffer always has correct position
            destBuffer.limit(originalLimit);
            // The position moves a full chunk, even after a short read or an exception, so each
            // datagram keeps its fixed slot. At end of file nothing was read, and it stays put.
            destBuffer.position(eof ? curPos : curPos + mMaxDatagramSize);
        }

        // This is mMaxDatagramSize, or 0 at end of file.
        bytesRead = destBuffer.position() - curPos; // this captures how many bytes were read into destBuffer.
        // At end of file, 0 is returned so fill stops once the segment holds data.
        if (!eof) { // retain content in destBuffer if there is input from file
            return bytesRead;
        } else { // else, we hit EOF, so report that we read nothing.
            return 0;
        }
    }

}

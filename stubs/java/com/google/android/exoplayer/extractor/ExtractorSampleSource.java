// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the sample source over a container file.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One video track read from a local file by the first of its extractors that knows the file's
 * format. The whole file is at hand, so it is always ready; samples come in file order, from the
 * key frame at or before each enable or seek position.
 */
public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final Uri mUri;
    private final DefaultUriDataSource mDataSource;
    private final Extractor[] mExtractors;

    private RandomAccessFile mInput;
    private Extractor mExtractor;
    private IOException mError;
    private boolean mFormatSent;
    private int mSampleIndex;
    private long mPendingDiscontinuityUs = NO_DISCONTINUITY;

    /**
     * The allocator and buffer size are not needed: samples are read straight from the file.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, Allocator allocator,
            int requestedBufferSize, Extractor... extractors) {
        mUri = uri;
        mDataSource = dataSource;
        mExtractors = extractors;
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public boolean prepare(long positionUs) {
        if (mExtractor != null) {
            return true;
        }
        if (mError != null) {
            return false;
        }
        try {
            mInput = mDataSource.open(mUri);
            for (Extractor extractor : mExtractors) {
                if (extractor.init(mInput)) {
                    mExtractor = extractor;
                    return true;
                }
            }
            mError = new IOException("no extractor for " + mUri);
        } catch (IOException e) {
            mError = e;
        }
        return false;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (mError != null) {
            throw mError;
        }
    }

    @Override
    public int getTrackCount() {
        return mExtractor != null ? 1 : 0;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return mExtractor.getFormat();
    }

    @Override
    public void enable(int track, long positionUs) {
        mFormatSent = false;
        mSampleIndex = mExtractor.getSeekIndex(positionUs);
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        return mError == null;
    }

    @Override
    public long readDiscontinuity(int track) {
        long discontinuityUs = mPendingDiscontinuityUs;
        mPendingDiscontinuityUs = NO_DISCONTINUITY;
        return discontinuityUs;
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        if (!mFormatSent) {
            formatHolder.format = mExtractor.getFormat();
            mFormatSent = true;
            return FORMAT_READ;
        }
        try {
            if (!mExtractor.readSample(mSampleIndex, mInput, sampleHolder)) {
                return END_OF_STREAM;
            }
            mSampleIndex++;
            return SAMPLE_READ;
        } catch (IOException e) {
            mError = e;
            return NOTHING_READ;
        }
    }

    @Override
    public void seekToUs(long positionUs) {
        mSampleIndex = mExtractor.getSeekIndex(positionUs);
        mPendingDiscontinuityUs = positionUs;
    }

    /**
     * -1: the buffered position of a whole local file is not tracked.
     */
    @Override
    public long getBufferedPositionUs() {
        return -1;
    }

    @Override
    public void disable(int track) {
    }

    @Override
    public void release() {
        try {
            if (mInput != null) {
                mInput.close();
            }
        } catch (IOException e) {
            // Nothing is left to read from it either way.
        }
        mInput = null;
    }
}

/*
 * Splits each incoming segment into fixed-size LTP datagrams and feeds their transport stream
 * payloads into the BaseDemux parsing path. Parsing is a two-state machine held in mParser. It
 * starts in a search state that skips datagrams until one with datagram number zero marks a
 * segment start. It then switches to a full state that reads one datagram per call. The first
 * segment start also picks the copy descriptor provider from the header version, and an empty
 * payload or any parse failure drops back to searching.
 */
package com.torterex.media.container.ltp;

import android.util.Log;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.demux.LegacyCopyDescriptorProvider;
import com.torterex.media.demux.LtpV2CopyDescriptorProvider;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class LtpDemux extends BaseDemux
{
    public static final String TAG = LtpDemux.class.getSimpleName();

    /**
     * Stride between datagram starts: every datagram is taken to fill this many bytes, whatever
     * its payload size.
     */
    private final int mMaxDatagramSize;

    /**
     * Shared by both parser states and overwritten on every header read.
     */
    private final LtpV3Parser.Header mLtpHeader = new LtpV3Parser.Header();

    /**
     * May be null, in which case metadata datagrams are skipped without being copied.
     */
    private final BlockingQueue<byte[]> mMetaDataQueue;

    private class FindStartOfSegmentParser implements IParser
    {
        private int mDroppedDatagramCount = 0;

        @Override
        public void parse(Segment segment) throws IOException
        {
            try
            {
                final ByteBuffer buffer = segment.buffer();
                while (buffer.remaining() > 0)
                {
                    int position = buffer.position();
                    // Advances past the 12-byte header; a buffer too short for it throws, which
                    // the catch below wraps as an IOException.
                    LtpV3Parser.parseHeader(buffer, mLtpHeader);
                    final boolean startOfSegment = mLtpHeader.datagramNumber == 0;
                    if (startOfSegment)
                    {
                        Log.d(TAG, "FindStart: sn/ss/dn/ds, " + mLtpHeader.segmentNumber + "," + mLtpHeader.segmentSize + "," + mLtpHeader.datagramNumber + "," + mLtpHeader.payloadSize);
                        Log.d(TAG, "FindStart: dropped," + mDroppedDatagramCount);
                        updateCopyDescriptorProvider(mLtpHeader);
                        // Rewinds to this datagram's start so the full parser rereads its header
                        // and payload instead of losing them.
                        buffer.position(position);
                        mParser = FULL_LTP_PARSER;
                        break;
                    }
                    else
                    {
                        ++mDroppedDatagramCount;
                        // Jumps to the next slot; a position beyond the buffer limit throws
                        // IllegalArgumentException, caught below.
                        buffer.position(position + mMaxDatagramSize);
                    }
                }
            }
            catch (RuntimeException e)
            {
                throw new IOException(e);
            }
        }
    }

    private class FullLtpParser implements IParser
    {
        @Override
        public void parse(Segment segment) throws IOException, InterruptedException
        {
            final ByteBuffer buffer = segment.buffer();
            final int position = buffer.position();
            try
            {
                LtpV3Parser.parseHeader(buffer, mLtpHeader);
                // A zero payload size is treated as lost sync, so the next call searches for a
                // segment start again.
                if (mLtpHeader.payloadSize == 0)
                {
                    Log.w(TAG, "datagramPayloadSize == 0");
                    mParser = FIND_START_OF_SEGMENT_PARSER;
                    return;
                }
                
                if (mLtpHeader.payloadType == LtpConstants.PAYLOAD_TYPE_METADATA)
                {
                    if (mMetaDataQueue != null)
                    {
                        byte[] metadata = new byte[mLtpHeader.payloadSize];
                        buffer.get(metadata, 0, mLtpHeader.payloadSize);
                        // offer never blocks; if the queue is full this metadata is dropped.
                        mMetaDataQueue.offer(metadata);
                    }
                }
                else
                {
                    final boolean endOfFrame = mLtpHeader.endOfFrame;
                    final boolean endOfGop = mLtpHeader.endOfGop;
                    parseTs(segment, mLtpHeader.payloadSize, endOfFrame, endOfGop);
                }
            }
            catch (RuntimeException e)
            {
                Log.w(TAG, "BufferUnderflowException segment id, " + segment.id());
                // Resync on any runtime failure before reporting it to the caller.
                mParser = FIND_START_OF_SEGMENT_PARSER;
                throw new IOException(e.getMessage());
            }
            finally
            {
                // Runs on every exit, including the zero-payload return and the exception, so the
                // buffer always ends one full slot past where this datagram began.
                buffer.position(position + mMaxDatagramSize);
            }
        }
    }

    private final IParser FULL_LTP_PARSER = new FullLtpParser();

    private final IParser FIND_START_OF_SEGMENT_PARSER = new FindStartOfSegmentParser();

    private IParser mParser;

    /**
     * Constructs LTP demultiplexer using specified packet size (bytes) and filters
     * 
     * @param packetSizeMax Maximum packet size to parse
     * @param filtersIn  Filters to apply
     */
    public LtpDemux(int packetSizeMax, IDemuxFilter[] filtersIn,
                    BlockingQueue<byte[]> metaDataQueue)
    {
        super(filtersIn);
        mMaxDatagramSize = packetSizeMax;
        mMetaDataQueue = metaDataQueue;
        mParser = FIND_START_OF_SEGMENT_PARSER;
    }

    @Override
    protected void parse(Segment segment) throws IOException, InterruptedException
    {
        mParser.parse(segment);
    }    
    
    /**
     * Chooses a provider only while none is set, so the first segment-start header decides.
     * Version field 0 gets the legacy provider, and versions 1 and up get the LTP v2 provider.
     */
    private void updateCopyDescriptorProvider(LtpV3Parser.Header header)
    {
        if (getCopyDescriptorProvider() == null)
        {
            Log.d(TAG, "updateCopyDescriptorProvider: ltpversion," + header.version);
            if (header.version < LtpConstants.VERSION_TWO)
            {
                setCopyDescriptorProvider(new LegacyCopyDescriptorProvider());
            }
            else
            {
                setCopyDescriptorProvider(new LtpV2CopyDescriptorProvider());
            }
        }
    }
}

/*
 * Splits a segment's bytes into 188-byte transport stream packets and routes each packet to the
 * filters whose PID matches it. process() calls the subclass parse() until the buffer is used up,
 * and parse() passes spans to parseTs(). For each packet in a span, parseTs() gives every matched
 * filter that packet and a fresh copy descriptor, then hands the whole span to match-all filters
 * (PID -2). Afterwards every filter is told the segment is finished.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.container.ts.TsParser;
import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.MutableCopyDescriptorProvider;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class BaseDemux implements IDemux {
	public static final String TAG = BaseDemux.class.getSimpleName();

	public interface IParser {
		void parse(Segment segment) throws IOException, InterruptedException;
	}
	
	private final IDemuxFilter[] mFilters;
	/**
	 * Scratch array reused for each packet; it holds as many slots as there are filters, so any
	 * number of matches fits.
	 */
	private final IDemuxFilter[] mMatchedPidFilters;
    private final IDemuxFilter[] mMatchAllTsFilters;
	private MutableCopyDescriptorProvider mCopyDescriptorProvider;

	public BaseDemux(IDemuxFilter[] filters) {
		this.mMatchedPidFilters = new IDemuxFilter[filters.length];
        this.mMatchAllTsFilters = new IDemuxFilter[filters.length];
		this.mFilters = new IDemuxFilter[filters.length];
		int matchAllTsCnt = 0;
		for (int i = 0; i < mFilters.length; i++) {
			IDemuxFilter f = filters[i];
			if (f == null) {
				f = IDemuxFilter.EMPTY;
			}
			this.mFilters[i] = f;

            // pid -2 marks filters that receive every TS packet
            if (f.getPid() == -2) {
                this.mMatchAllTsFilters[matchAllTsCnt++] = f;
            }
		}
        // Pads the rest with EMPTY because parseTsInternal calls onTsBuffer on every slot of this
        // array.
        while (matchAllTsCnt < mMatchAllTsFilters.length) {
            this.mMatchAllTsFilters[matchAllTsCnt++] = IDemuxFilter.EMPTY;
        }
	}
	
	/**
	 * Must be set before parsing starts, since parseTsInternal asks this provider for a descriptor
	 * for each matched slot.
	 */
	protected void setCopyDescriptorProvider(MutableCopyDescriptorProvider provider) {
		this.mCopyDescriptorProvider = provider;
	}
	
	public MutableCopyDescriptorProvider getCopyDescriptorProvider() {
		return this.mCopyDescriptorProvider;
	}

	/**
	 * Each parse call must advance the buffer position, or this loop never ends. Any exception
	 * stops parsing of the rest of the segment, and an interrupt is set on the thread again rather
	 * than swallowed.
	 */
	@Override
	public void process(Segment segment) {
        try {
            while (segment.buffer().remaining() > 0) {
                try {
                    parse(segment);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    Log.w(TAG, "process: segment id, " + segment.id(), e);
                    break;
                }
            }
        } finally {
            try {
                // Runs even after a failure, so filters still get the finish signal; an
                // interrupted thread skips the filters not yet signalled.
                for (IDemuxFilter filter : mFilters) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    filter.onTsBufferFinished(segment.id());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
	}

	protected abstract void parse(Segment segment) throws IOException, InterruptedException;

	protected void parseTs(Segment segment, int length) throws IOException, InterruptedException {
		parseTs(segment, length, false, false);
	}

	protected void parseTs(Segment segment, int length, boolean truncate, boolean isMediaEndEos) throws IOException, InterruptedException {
        parseTsInternal(segment, length, truncate, isMediaEndEos);
	}

	/**
	 * Starts at the buffer's current position. For offset 0 and length 376, packets go out at 0
	 * and 188, the second with lastTsPacket true; then remaining is 0, so match-all filters get
	 * offset 0, length 376 and a null descriptor. With length 400, the 24 trailing bytes are
	 * logged and skipped by jumping to the limit.
	 */
	protected void parseTsInternal(Segment segment, int length, boolean truncate, boolean isMediaEndEos) throws IOException, InterruptedException {
		ByteBuffer buffer =	segment.buffer();
		int offset = buffer.position();
		int remaining = length;

        SEGMENT_FILL:
		while (true) {
			if (remaining < 188) {
                for (IDemuxFilter f : mMatchAllTsFilters) {
                    f.onTsBuffer(segment.id(), offset, length, null);
                }
                if (remaining > 0 && remaining < 188) {
                    Log.w(TAG, "malformed last packet segid/pos/rem, " + segment.id() + "," + buffer.position() + "," + buffer.remaining());
                    buffer.position(buffer.limit());
                }
                break SEGMENT_FILL;
            }

            remaining -= 188;

			int startPosition = buffer.position();
            try {
                int pid;
                try {
                    pid = TsParser.parsePid(buffer);
                } catch (TsParser.ParseException e) {
                    e.printStackTrace();
                    // A packet whose PID can't be read is skipped; the finally block still moves
                    // the position forward by 188.
                    continue;
                }

                //---- find pid filters at ts level
                for (int i = 0; i < mMatchedPidFilters.length; i++) {
                    mMatchedPidFilters[i] = IDemuxFilter.EMPTY;
                }
                int cnt = 0;
                for (IDemuxFilter f : mFilters) {
                    if (f.getPid() == pid) {
                        mMatchedPidFilters[cnt++] = f;
                    }
                }

                boolean lastTsPacket = remaining == 0;

                //----- fill filters
                for (IDemuxFilter f : mMatchedPidFilters) {
                    // Every slot gets a descriptor and EMPTY filters ignore theirs; the truncate
                    // argument becomes the end-of-frame flag.
                    MutableCopyDescriptor copyDescriptor = mCopyDescriptorProvider.createCopyDescriptor(segment.id());
                    copyDescriptor
                            .setEndOfFrame(truncate)
                            .setLastTsPacket(lastTsPacket);

                    f.onTsBuffer(segment.id(), startPosition, 188, copyDescriptor);
                }

            } finally {
                // Whatever parsing did to the position, this puts it on the next 188-byte
                // boundary.
                buffer.position(startPosition + 188);
            }
		}
	}
}

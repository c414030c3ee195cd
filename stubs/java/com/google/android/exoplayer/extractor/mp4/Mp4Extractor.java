// Stand-in for ExoPlayer v1 (com.google.android.exoplayer 1.x), which is not served: the MP4 extractor.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an MP4 (ISO/IEC 14496-12) file's moov box: for each track its handler type, and for the
 * video track its picture size and sample table (sizes, file offsets, presentation times, key
 * frames). The tables are kept as ExoPlayer 1.x keeps them, in tracks[i].track and
 * tracks[i].sampleTable, in decode order.
 */
public final class Mp4Extractor implements Extractor {

    private static final int TYPE_moov = fourCc("moov");
    private static final int TYPE_trak = fourCc("trak");
    private static final int TYPE_mdia = fourCc("mdia");
    private static final int TYPE_minf = fourCc("minf");
    private static final int TYPE_stbl = fourCc("stbl");
    private static final int TYPE_hdlr = fourCc("hdlr");
    private static final int TYPE_mdhd = fourCc("mdhd");
    private static final int TYPE_stsd = fourCc("stsd");
    private static final int TYPE_stts = fourCc("stts");
    private static final int TYPE_ctts = fourCc("ctts");
    private static final int TYPE_stsz = fourCc("stsz");
    private static final int TYPE_stsc = fourCc("stsc");
    private static final int TYPE_stco = fourCc("stco");
    private static final int TYPE_co64 = fourCc("co64");
    private static final int TYPE_stss = fourCc("stss");
    private static final int TYPE_vide = fourCc("vide");
    private static final int TYPE_avc1 = fourCc("avc1");
    private static final int TYPE_avc3 = fourCc("avc3");

    private static final int SAMPLE_FLAG_SYNC = 1;

    private Mp4Track[] tracks = new Mp4Track[0];
    private Mp4Track videoTrack;

    @Override
    public boolean init(RandomAccessFile input) throws IOException {
        ByteBuffer moov = readTopLevelBox(input, TYPE_moov);
        if (moov == null) {
            return false;
        }
        List<Mp4Track> found = new ArrayList<>();
        for (ByteBuffer trak : children(moov, TYPE_trak)) {
            Mp4Track track = parseTrak(trak);
            found.add(track);
            // Only the first video track that has a format is served. ExoPlayer 1.x's Mp4Extractor
            // also outputs audio and text tracks; here every other track keeps just its handler
            // type and gets no sample table.
            if (videoTrack == null && track.track.type == TYPE_vide && track.track.mediaFormat != null) {
                videoTrack = track;
            }
        }
        tracks = found.toArray(new Mp4Track[0]);
        return videoTrack != null;
    }

    @Override
    public MediaFormat getFormat() {
        return videoTrack.track.mediaFormat;
    }

    @Override
    public boolean readSample(int index, RandomAccessFile input, SampleHolder holder) throws IOException {
        TrackSampleTable table = videoTrack.sampleTable;
        if (index >= table.sizes.length) {
            return false;
        }
        final int size = table.sizes[index];
        if (holder.data == null || holder.data.capacity() < size) {
            holder.data = ByteBuffer.allocate(size);
        }
        holder.data.clear();
        holder.data.limit(size);
        FileChannel channel = input.getChannel();
        while (holder.data.hasRemaining()) {
            if (channel.read(holder.data, table.offsets[index] + holder.data.position()) < 0) {
                throw new IOException("sample " + index + " past the end of the file");
            }
        }
        holder.size = size;
        holder.timeUs = table.timestampsUs[index];
        holder.flags = table.flags[index];
        return true;
    }

    @Override
    public int getSeekIndex(long timeUs) {
        TrackSampleTable table = videoTrack.sampleTable;
        int seekIndex = 0;
        for (int i = 0; i < table.timestampsUs.length; i++) {
            if ((table.flags[i] & SAMPLE_FLAG_SYNC) != 0 && table.timestampsUs[i] <= timeUs) {
                seekIndex = i;
            }
        }
        return seekIndex;
    }

    private static Mp4Track parseTrak(ByteBuffer trak) {
        ByteBuffer mdia = child(trak, TYPE_mdia);
        ByteBuffer hdlr = child(mdia, TYPE_hdlr);
        final int handlerType = hdlr.getInt(hdlr.position() + 8);
        if (handlerType != TYPE_vide) {
            return new Mp4Track(new Track(handlerType, null), null);
        }

        ByteBuffer mdhd = child(mdia, TYPE_mdhd);
        final int version = mdhd.get(mdhd.position()) & 0xFF;
        final long timescale = mdhd.getInt(mdhd.position() + (version == 1 ? 20 : 12)) & 0xFFFFFFFFL;

        ByteBuffer stbl = child(child(mdia, TYPE_minf), TYPE_stbl);
        ByteBuffer stsd = child(stbl, TYPE_stsd);
        final int entry = stsd.position() + 8;
        final int entryType = stsd.getInt(entry + 4);
        final int width = stsd.getShort(entry + 32) & 0xFFFF;
        final int height = stsd.getShort(entry + 34) & 0xFFFF;
        final String mimeType = entryType == TYPE_avc1 || entryType == TYPE_avc3 ? MimeTypes.VIDEO_H264 : null;
        // This format has no initialization data, unlike ExoPlayer's, which carries the avcC
        // parameter sets. It also has no maximum input size. Entry types other than avc1 and avc3
        // get a null MIME type here, including ones ExoPlayer maps, such as mp4v.
        MediaFormat format = MediaFormat.createVideoFormat(null, mimeType, MediaFormat.NO_VALUE,
                MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, width, height, null);
        return new Mp4Track(new Track(handlerType, format), parseSampleTable(stbl, timescale));
    }

    private static TrackSampleTable parseSampleTable(ByteBuffer stbl, long timescale) {
        // Sizes: one for all samples, or one per sample.
        ByteBuffer stsz = child(stbl, TYPE_stsz);
        final int fixedSize = stsz.getInt(stsz.position() + 4);
        final int count = stsz.getInt(stsz.position() + 8);
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = fixedSize != 0 ? fixedSize : stsz.getInt(stsz.position() + 12 + 4 * i);
        }

        // Offsets: chunks from stco/co64, samples per chunk from the runs in stsc.
        ByteBuffer stco = child(stbl, TYPE_stco);
        ByteBuffer co64 = stco == null ? child(stbl, TYPE_co64) : null;
        ByteBuffer chunks = stco != null ? stco : co64;
        final int chunkCount = chunks.getInt(chunks.position() + 4);
        ByteBuffer stsc = child(stbl, TYPE_stsc);
        final int runCount = stsc.getInt(stsc.position() + 4);
        long[] offsets = new long[count];
        int sample = 0;
        for (int run = 0; run < runCount; run++) {
            final int runEntry = stsc.position() + 8 + 12 * run;
            final int firstChunk = stsc.getInt(runEntry);
            final int samplesPerChunk = stsc.getInt(runEntry + 4);
            final int nextFirstChunk = run + 1 < runCount ? stsc.getInt(runEntry + 12) : chunkCount + 1;
            for (int chunk = firstChunk; chunk < nextFirstChunk; chunk++) {
                long offset = stco != null
                        ? stco.getInt(stco.position() + 8 + 4 * (chunk - 1)) & 0xFFFFFFFFL
                        : co64.getLong(co64.position() + 8 + 8 * (chunk - 1));
                for (int i = 0; i < samplesPerChunk && sample < count; i++) {
                    offsets[sample] = offset;
                    offset += sizes[sample++];
                }
            }
        }

        // Presentation times: decode times from stts plus the composition offsets in ctts.
        long[] timestampsUs = new long[count];
        ByteBuffer stts = child(stbl, TYPE_stts);
        ByteBuffer ctts = child(stbl, TYPE_ctts);
        long decodeTime = 0;
        sample = 0;
        for (int entry = 0; entry < stts.getInt(stts.position() + 4); entry++) {
            final int runLength = stts.getInt(stts.position() + 8 + 8 * entry);
            final int delta = stts.getInt(stts.position() + 12 + 8 * entry);
            for (int i = 0; i < runLength && sample < count; i++) {
                timestampsUs[sample++] = decodeTime;
                decodeTime += delta;
            }
        }
        if (ctts != null) {
            sample = 0;
            for (int entry = 0; entry < ctts.getInt(ctts.position() + 4); entry++) {
                final int runLength = ctts.getInt(ctts.position() + 8 + 8 * entry);
                final int offset = ctts.getInt(ctts.position() + 12 + 8 * entry);
                for (int i = 0; i < runLength && sample < count; i++) {
                    timestampsUs[sample++] += offset;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            timestampsUs[i] = timestampsUs[i] * 1000000L / timescale;
        }

        // Key frames: listed in stss (numbered from 1); without it every sample is one.
        int[] flags = new int[count];
        ByteBuffer stss = child(stbl, TYPE_stss);
        if (stss == null) {
            Arrays.fill(flags, SAMPLE_FLAG_SYNC);
        } else {
            for (int entry = 0; entry < stss.getInt(stss.position() + 4); entry++) {
                final int number = stss.getInt(stss.position() + 8 + 4 * entry);
                if (number >= 1 && number <= count) {
                    flags[number - 1] = SAMPLE_FLAG_SYNC;
                }
            }
        }
        return new TrackSampleTable(offsets, sizes, timestampsUs, flags);
    }

    /**
     * Reads the payload of the first top-level box of the given type, or returns null.
     */
    private static ByteBuffer readTopLevelBox(RandomAccessFile input, int type) throws IOException {
        long position = 0;
        final long length = input.length();
        while (position + 8 <= length) {
            input.seek(position);
            long size = input.readInt() & 0xFFFFFFFFL;
            final int boxType = input.readInt();
            int headerSize = 8;
            if (size == 1) {
                size = input.readLong();
                headerSize = 16;
            } else if (size == 0) {
                size = length - position;
            }
            if (size < headerSize) {
                return null;
            }
            if (boxType == type) {
                byte[] payload = new byte[(int) (size - headerSize)];
                input.readFully(payload);
                return ByteBuffer.wrap(payload);
            }
            position += size;
        }
        return null;
    }

    /**
     * The payload of the first child box of the given type, or null. Full boxes (hdlr, mdhd and the
     * sample table boxes) start with their version and flags.
     */
    private static ByteBuffer child(ByteBuffer parent, int type) {
        List<ByteBuffer> found = children(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<ByteBuffer> children(ByteBuffer parent, int type) {
        List<ByteBuffer> found = new ArrayList<>();
        int position = parent.position();
        while (position + 8 <= parent.limit()) {
            final int size = parent.getInt(position);
            if (size < 8 || position + size > parent.limit()) {
                break;
            }
            if (parent.getInt(position + 4) == type) {
                ByteBuffer payload = parent.duplicate();
                payload.limit(position + size);
                payload.position(position + 8);
                found.add(payload.slice());
            }
            position += size;
        }
        return found;
    }

    private static int fourCc(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }

    private static final class Mp4Track {
        final Track track;
        final TrackSampleTable sampleTable;

        Mp4Track(Track track, TrackSampleTable sampleTable) {
            this.track = track;
            this.sampleTable = sampleTable;
        }
    }

    private static final class Track {
        final int type;
        final MediaFormat mediaFormat;

        Track(int type, MediaFormat mediaFormat) {
            this.type = type;
            this.mediaFormat = mediaFormat;
        }
    }

    private static final class TrackSampleTable {
        final long[] offsets;
        final int[] sizes;
        final long[] timestampsUs;
        final int[] flags;

        TrackSampleTable(long[] offsets, int[] sizes, long[] timestampsUs, int[] flags) {
            this.offsets = offsets;
            this.sizes = sizes;
            this.timestampsUs = timestampsUs;
            this.flags = flags;
        }
    }
}

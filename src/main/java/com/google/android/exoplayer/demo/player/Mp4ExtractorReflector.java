package com.google.android.exoplayer.demo.player;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

import java.lang.reflect.Field;

/**
 * Reads the video sample table that an Mp4Extractor keeps private, by reflection on its fields
 * (tracks[i].track.type, tracks[i].sampleTable.timestampsUs).
 */
class Mp4ExtractorReflector {

    /**
     * Handler type of video tracks, the four characters "vide".
     */
    private static final int TYPE_VIDE = 0x76696465;

    private final Mp4Extractor mExtractor;

    Mp4ExtractorReflector(Mp4Extractor extractor) {
        mExtractor = extractor;
    }

    /**
     * Returns the table of the first video track, or null if the extractor has none.
     */
    Mp4TrackSampleTable getVideoSampleTable() throws ReflectiveOperationException {
        Object[] tracks = (Object[]) readField(mExtractor, "tracks");
        for (Object mp4Track : tracks) {
            Object track = readField(mp4Track, "track");
            if ((Integer) readField(track, "type") == TYPE_VIDE) {
                Object sampleTable = readField(mp4Track, "sampleTable");
                return new Mp4TrackSampleTable((long[]) readField(sampleTable, "timestampsUs"));
            }
        }
        return null;
    }

    private static Object readField(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}

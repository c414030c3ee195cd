// Stand-in for the phone's media metadata reader (the host's part): Robolectric's retriever knows only
// what a test told it, while a phone's reads the file.
package standin.media;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Stand-in for the platform MediaMetadataRetriever reading a file path: the duration (ms) and the
 * first video stream's width and height come from Debian's ffprobe, run by the
 * FFmpegMediaMetadataRetriever stand-in; a file it cannot read fails as on the phone
 * (IllegalArgumentException). Other keys and sources answer as Robolectric's shadow does.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
    private final Map<Integer, String> probed = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        probed.clear();
        if (path != null && new File(path).isFile()) {
            FFmpegMediaMetadataRetriever probe = new FFmpegMediaMetadataRetriever();
            probe.setDataSource(path);
            probed.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                    probe.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe.extractMetadata("video_width"));
            probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe.extractMetadata("video_height"));
            probe.release();
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = probed.get(keyCode);
        return value != null ? value : super.extractMetadata(keyCode);
    }
}

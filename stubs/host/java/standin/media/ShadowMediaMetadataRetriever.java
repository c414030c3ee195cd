// Stand-in for the phone's media metadata reader (the host's part): Robolectric's retriever knows only
// what a test told it, while a phone's reads the file.
package standin.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Stand-in for the platform MediaMetadataRetriever reading a file, by path or (as Glide opens it) by
 * descriptor: the duration (ms) and the first video stream's width and height come from Debian's
 * ffprobe, run by the FFmpegMediaMetadataRetriever stand-in, a frame from Debian's ffmpeg; a file it
 * cannot read fails as on the phone (IllegalArgumentException). Other keys and sources answer as
 * Robolectric's shadow does. A descriptor is traced to its file through /proc/self/fd (Linux).
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
    private final Map<Integer, String> probed = new HashMap<>();
    private String file;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        probe(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            probe(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void probe(String path) {
        probed.clear();
        file = null;
        if (path != null && new File(path).isFile()) {
            FFmpegMediaMetadataRetriever probe = new FFmpegMediaMetadataRetriever();
            probe.setDataSource(path);
            probed.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                    probe.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe.extractMetadata("video_width"));
            probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe.extractMetadata("video_height"));
            probe.release();
            file = path;
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = probed.get(keyCode);
        return value != null ? value : super.extractMetadata(keyCode);
    }

    /** The frame at the time given (in microseconds), or null where the file has none. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1e6),
                    "-i", file, "-frames:v", "1", "-c:v", "png", "-f", "image2pipe", "pipe:1").start();
            byte[] png = ffmpeg.getInputStream().readAllBytes();
            ffmpeg.waitFor();
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
